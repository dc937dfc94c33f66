/*
 * Holds one comment record: two int ids and five String fields. Each field is private and read or
 * written only through its own getter and setter, with no checks or conversion between them.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class CommentEntity implements Serializable {
	/**
	 * Fixes the version of the serialized form; changing it makes instances serialized under the
	 * old value fail to deserialize.
	 */
	private static final long serialVersionUID = 7459671235719589202L;
	/**
	 * id and uid are primitives, so an unset value reads as 0 rather than null, unlike the String
	 * fields below.
	 */
	private int id;
	private int uid;
	private String comment;
	private String ctime;
	private String score;
	private String title;
	private String userinfo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(String userinfo) {
		this.userinfo = userinfo;
	}

}
