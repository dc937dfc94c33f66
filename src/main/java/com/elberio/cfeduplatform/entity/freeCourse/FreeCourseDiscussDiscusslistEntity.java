/*
 * Serializable bean for one discussion topic or reply, with ten string fields that the setters
 * store unchanged. Every value stays text, the time and the count included, so any sorting or
 * arithmetic needs the caller to parse it first.
 */
package com.elberio.cfeduplatform.entity.freeCourse;

import java.io.Serializable;

/**
 * One discussion topic or reply; certification holds the JSON text of the user's badge.
 */
public class FreeCourseDiscussDiscusslistEntity implements Serializable {
	private static final long serialVersionUID = 3052300788000325047L;
	private String id;
	private String uid;
	private String themeid;
	private String title;
	private String content;
	/**
	 * Plain text in whatever format the source supplies; comparing two values as strings orders
	 * them correctly only if both share one fixed-width format.
	 */
	private String ctime;
	/**
	 * A count kept as text, so comparing it as a string puts "10" before "9"; parse it before
	 * sorting or adding.
	 */
	private String num;
	private String username;
	private String userimg;
	/**
	 * Must be parsed before any field of the badge can be read.
	 */
	private String certification;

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

	public String getThemeid() {
		return themeid;
	}

	public void setThemeid(String themeid) {
		this.themeid = themeid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserimg() {
		return userimg;
	}

	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}

	public String getCertification() {
		return certification;
	}

	public void setCertification(String certification) {
		this.certification = certification;
	}

}
