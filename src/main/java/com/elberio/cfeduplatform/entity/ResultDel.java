/*
 * Serializable holder of a status, a message and num, all three kept as text.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class ResultDel implements Serializable {
	private static final long serialVersionUID = 8941522276725922151L;
	/**
	 * status is a String, so callers must compare it with equals rather than ==.
	 */
	private String status;
	private String message;
	private String num;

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

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

}
