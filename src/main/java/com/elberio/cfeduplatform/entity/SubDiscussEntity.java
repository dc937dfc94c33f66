/*
 * Serializable holder of three String values from one reply: status, message and discussrid.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class SubDiscussEntity implements Serializable {
	private static final long serialVersionUID = 7893788405184598860L;
	private String status;
	private String message;
	/**
	 * discussrid is kept as text, so a caller needing a number must parse it and handle null.
	 */
	private String discussrid;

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

	public String getDiscussrid() {
		return discussrid;
	}

	public void setDiscussrid(String discussrid) {
		this.discussrid = discussrid;
	}

}
