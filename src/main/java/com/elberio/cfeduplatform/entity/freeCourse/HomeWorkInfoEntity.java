/*
 * Serializable bean for one homework, in which every field is a string that is set and returned
 * unchanged. The type and status codes are compared as text. Feedback is a nested JSON document
 * that callers parse on their own.
 */
package com.elberio.cfeduplatform.entity.freeCourse;

import java.io.Serializable;

/**
 * A homework: type is "files" or "richtext", status "0" not submitted and "1" submitted; feedback
 * holds the JSON text of the marking (HomeWorkStateEntity).
 */
public class HomeWorkInfoEntity implements Serializable {
	private static final long serialVersionUID = 774678826663027296L;
	private String workname;
	private String workdescs;
	/**
	 * stime and etime are plain text. Comparing them as strings orders them correctly only when
	 * both use one fixed-width format.
	 */
	private String stime;
	private String etime;
	private String type;
	private String status;
	/**
	 * Stays unparsed here, so reading it costs a JSON parse at each use.
	 */
	private String feedback;

	public String getWorkname() {
		return workname;
	}

	public void setWorkname(String workname) {
		this.workname = workname;
	}

	public String getWorkdescs() {
		return workdescs;
	}

	public void setWorkdescs(String workdescs) {
		this.workdescs = workdescs;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

}
