/*
 * Serializable holder of four String values, id, coursename, courseinfo and pid, each read and
 * written through a plain getter and setter.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class FieldPractice implements Serializable {
	private static final long serialVersionUID = 3754352684560854801L;
	/**
	 * id and pid are text, so a caller comparing or sorting them numerically must parse them
	 * first.
	 */
	private String id;
	private String coursename;
	private String courseinfo;
	private String pid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCoursename() {
		return coursename;
	}

	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}

	public String getCourseinfo() {
		return courseinfo;
	}

	public void setCourseinfo(String courseinfo) {
		this.courseinfo = courseinfo;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

}
