/*
 * Serializable holder of two String values, message and newfaq, each returned exactly as set and
 * null before any setter call.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class DoaddblocCommentEntity implements Serializable {
	private static final long serialVersionUID = 5481407794407684823L;
	private String message;
	private String newfaq;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNewfaq() {
		return newfaq;
	}

	public void setNewfaq(String newfaq) {
		this.newfaq = newfaq;
	}

}
