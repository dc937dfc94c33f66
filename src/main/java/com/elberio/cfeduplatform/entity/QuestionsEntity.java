/*
 * Serializable holder of six String values for one question row: id, uname, con, ctime, num and
 * userinfo.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class QuestionsEntity implements Serializable {
	private static final long serialVersionUID = 6120373630236679771L;
	private String id;
	private String uname;
	private String con;
	private String ctime;
	/**
	 * num is text, so a caller that counts or sorts by it must parse it and allow for null.
	 */
	private String num;
	/**
	 * userinfo is a single String; any structure inside it is left to the caller to parse.
	 */
	private String userinfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(String userinfo) {
		this.userinfo = userinfo;
	}

}
