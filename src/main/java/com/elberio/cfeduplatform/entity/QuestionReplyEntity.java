/*
 * Serializable holder of five String values for one reply record: id, uid, uname, con and ctime.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class QuestionReplyEntity implements Serializable {
	private static final long serialVersionUID = 4263862597268821456L;
	private String id;
	private String uid;
	private String uname;
	private String con;
	/**
	 * ctime is kept as text; converting it to a time is left to the caller, which must also handle
	 * null.
	 */
	private String ctime;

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

}
