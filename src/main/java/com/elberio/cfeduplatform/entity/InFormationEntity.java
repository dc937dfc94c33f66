/*
 * Holds eight String fields, notify, comment, atme, total, weibo_comment, global_comment,
 * appmessage and message, with plain accessors. Nothing ties total to the other values, so any sum
 * is set by the caller rather than computed here.
 */
package com.elberio.cfeduplatform.entity;

public class InFormationEntity {
	private String notify;
	private String comment;
	private String atme;
	/**
	 * total is a String, so arithmetic on it needs parsing first, and a value that was never set
	 * is null.
	 */
	private String total;
	private String weibo_comment;
	private String global_comment;
	private String appmessage;
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNotify() {
		return notify;
	}

	public void setNotify(String notify) {
		this.notify = notify;
	}

	public String getAppmessage() {
		return appmessage;
	}

	public void setAppmessage(String appmessage) {
		this.appmessage = appmessage;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getAtme() {
		return atme;
	}

	public void setAtme(String atme) {
		this.atme = atme;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getWeibo_comment() {
		return weibo_comment;
	}

	public void setWeibo_comment(String weibo_comment) {
		this.weibo_comment = weibo_comment;
	}

	public String getGlobal_comment() {
		return global_comment;
	}

	public void setGlobal_comment(String global_comment) {
		this.global_comment = global_comment;
	}

}
