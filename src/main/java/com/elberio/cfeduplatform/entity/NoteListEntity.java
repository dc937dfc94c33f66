/*
 * Serializable holder of four String values from one reply, exposing each through a plain getter
 * and setter without parsing.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * Shared list reply; list, detaillist and token hold JSON text for the caller to parse.
 */
public class NoteListEntity implements Serializable {
	/**
	 * Changing this constant makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 7608922436063776538L;
	/**
	 * message is kept as plain text beside the three JSON fields and may be null.
	 */
	private String message;
	private String list;
	private String detaillist;
	private String token;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public String getDetaillist() {
		return detaillist;
	}

	public void setDetaillist(String detaillist) {
		this.detaillist = detaillist;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
