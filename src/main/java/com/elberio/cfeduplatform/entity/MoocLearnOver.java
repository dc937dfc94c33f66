/*
 * Serializable holder of a single String message, returned exactly as set and null until
 * setMessage is called.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class MoocLearnOver implements Serializable {
	private static final long serialVersionUID = 1150839691789098209L;
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
