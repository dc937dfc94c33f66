/*
 * Serializable holder of two String values, message and issave, taken and returned unchanged; a
 * caller must parse issave itself and allow for null.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class DeleteDiscussEntity implements Serializable {
	private static final long serialVersionUID = 2806351219169253942L;
	private String message;
	private String issave;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getIssave() {
		return issave;
	}

	public void setIssave(String issave) {
		this.issave = issave;
	}

}
