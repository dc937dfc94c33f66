/*
 * Serializable holder of two String values, message and issub, each returned as set; a caller must
 * interpret issub itself and allow for null.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class SubWorkResultEntity implements Serializable {
	private static final long serialVersionUID = 514361481081019148L;
	private String message;
	private String issub;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getIssub() {
		return issub;
	}

	public void setIssub(String issub) {
		this.issub = issub;
	}

}
