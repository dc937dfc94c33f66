/*
 * Serializable holder of a status string and a message string; the setters store values as given,
 * with no checking or conversion.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class SurveynActEntity implements Serializable {
	private static final long serialVersionUID = 2383923017438247284L;
	private String status;
	private String message;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
