package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * One user of the school user list (the reply's list array); uid is numeric text.
 */
public class AllUser implements Serializable {
	private static final long serialVersionUID = 6733131366023003391L;
	private String uid;
	private String rename;
	private String jid;
	private String userface;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRename() {
		return rename;
	}

	public void setRename(String rename) {
		this.rename = rename;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getUserface() {
		return userface;
	}

	public void setUserface(String userface) {
		this.userface = userface;
	}

}
