/*
 * Serializable holder of a status and a message as two Strings, both null until set and returned
 * unchanged by their getters.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class SimpleEntity implements Serializable {
	private static final long serialVersionUID = 9150649340673054939L;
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
