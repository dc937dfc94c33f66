/*
 * Serializable holder of six String values for one record, among them an id, a uid, comment text,
 * a count and a ctime. Every field is passed through unchanged and is null until set.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class CourseWendaEntity implements Serializable {
	private static final long serialVersionUID = 6465640547167649506L;
	private String id;
	private String uid;
	private String comment;
	/**
	 * count and ctime are kept as text, so a caller needing numbers must parse them itself and
	 * handle null.
	 */
	private String count;
	private String ctime;
	private String userinfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(String userinfo) {
		this.userinfo = userinfo;
	}

}
