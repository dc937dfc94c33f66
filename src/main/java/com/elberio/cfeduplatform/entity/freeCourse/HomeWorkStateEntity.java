/*
 * Serializable bean for the marking of one homework. It is filled from the JSON text held in a
 * homework's feedback field, and all eight fields are strings stored unchanged. Because score
 * stays text, callers check status before they parse it.
 */
package com.elberio.cfeduplatform.entity.freeCourse;

import java.io.Serializable;

/**
 * The marking of a homework: status "0" not scored, "1" or "2" scored; content is the submitted text or
 * file, checkpath the marked file.
 */
public class HomeWorkStateEntity implements Serializable {
	private static final long serialVersionUID = -4843450691681147260L;
	/**
	 * Text codes: "0" and the scored values "1" and "2" are compared as strings, never as numbers.
	 */
	private String status;
	private String content;
	/**
	 * Text such as "85" must be parsed; Integer.parseInt throws on null or on an empty string,
	 * which an unscored homework can carry.
	 */
	private String score;
	private String comment;
	private String checkusername;
	/**
	 * Plain text with no parsing, so its format is whatever the source sent.
	 */
	private String asstime;
	private String checkpath;
	private String checkfile;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCheckusername() {
		return checkusername;
	}

	public void setCheckusername(String checkusername) {
		this.checkusername = checkusername;
	}

	public String getAsstime() {
		return asstime;
	}

	public void setAsstime(String asstime) {
		this.asstime = asstime;
	}

	public String getCheckpath() {
		return checkpath;
	}

	public void setCheckpath(String checkpath) {
		this.checkpath = checkpath;
	}

	public String getCheckfile() {
		return checkfile;
	}

	public void setCheckfile(String checkfile) {
		this.checkfile = checkfile;
	}

}
