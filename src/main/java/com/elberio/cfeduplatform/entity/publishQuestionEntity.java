/*
 * Serializable holder of two strings, message and newcomment, read and written through plain
 * accessors with no validation, so either one is null until it is set.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class publishQuestionEntity implements Serializable {
	private static final long serialVersionUID = 3953534150356888952L;
	private String message;
	private String newcomment;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNewcomment() {
		return newcomment;
	}

	public void setNewcomment(String newcomment) {
		this.newcomment = newcomment;
	}

}
