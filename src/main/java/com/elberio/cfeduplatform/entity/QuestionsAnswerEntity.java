/*
 * Serializable holder of eleven String fields, each exposed through a plain getter and setter with
 * no validation or conversion.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * One question or answer of the Q&A lists; ctime is a time stamp in seconds.
 */
public class QuestionsAnswerEntity implements Serializable {
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -1566622676683807415L;
	/**
	 * Every identifier here, including id, uid, fid, jid and vid, is text, so numeric comparison
	 * requires parsing by the caller.
	 */
	private String id;
	private String uid;
	private String fid;
	/**
	 * count is text too and is null until set, so arithmetic on it must guard against both null
	 * and non-numeric values.
	 */
	private String count;
	private String uname;
	private String faceimg;
	private String jid;
	private String type;
	private String comment;
	private String vid;
	/**
	 * To show ctime as a date, multiply the parsed value by 1000 for java.util.Date, which counts
	 * milliseconds; for example, a parsed 60 becomes 60000, one minute after the epoch.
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

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getFaceimg() {
		return faceimg;
	}

	public void setFaceimg(String faceimg) {
		this.faceimg = faceimg;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

}
