package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * Reply to a follow or collect request; tmpy is the resulting state.
 */
public class ResultFans implements Serializable {
	private static final long serialVersionUID = 3017375220482498139L;
	private String tmpy;
	private String message;

	public String getTmpy() {
		return tmpy;
	}

	public void setTmpy(String tmpy) {
		this.tmpy = tmpy;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
