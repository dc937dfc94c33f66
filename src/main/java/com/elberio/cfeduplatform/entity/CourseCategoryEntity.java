/*
 * Pairs an integer id with a lessoncategory string, with plain accessors and a toString that
 * prints both.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class CourseCategoryEntity implements Serializable{
	private static final long serialVersionUID = -5326284815091429859L;
	/**
	 * An int, so an id that was never set reads as 0 rather than null.
	 */
	private int id;
	private String lessoncategory;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLessoncategory() {
		return lessoncategory;
	}
	public void setLessoncategory(String lessoncategory) {
		this.lessoncategory = lessoncategory;
	}
	@Override
	public String toString() {
		return "CourseCategoryEntity [id=" + id + ", lessoncategory=" + lessoncategory + "]";
	}

}
