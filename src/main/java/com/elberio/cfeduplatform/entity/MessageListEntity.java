/*
 * Serializable holder of six String values for one message row: id, type, username, content, time
 * and cout.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class MessageListEntity implements Serializable {
	private static final long serialVersionUID = 776448854689784673L;
	private String id;
	/**
	 * type is free text rather than an enum, so no value is rejected when set.
	 */
	private String type;
	private String username;
	private String content;
	/**
	 * time and cout are stored as text and need parsing by any caller that computes with them.
	 */
	private String time;
	private String cout;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCout() {
		return cout;
	}

	public void setCout(String cout) {
		this.cout = cout;
	}

}
