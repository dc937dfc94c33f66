/*
 * Serializable holder of an int status, a message and three String fields, with plain getters and
 * setters and no parsing of its own.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * Course list reply; list, category and planlist hold arrays as JSON text.
 */
public class CourseListEntity implements Serializable {
	/**
	 * Changing this value breaks deserialization of instances serialized with the old one.
	 */
	private static final long serialVersionUID = 3401630693605827405L;
	/**
	 * status is an int, so an instance whose status was never set reports 0 rather than null.
	 */
	private int status;
	private String message;
	private String list;
	private String category;
	private String planlist;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPlanlist() {
		return planlist;
	}

	public void setPlanlist(String planlist) {
		this.planlist = planlist;
	}

}
