/*
 * Serializable bean of three assessment weights kept as strings. Nothing here parses them or
 * checks that they add up, so callers must turn the text into numbers themselves.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * Score weights of teacher, self and group assessment.
 */
public class WeightEntity implements Serializable {
	private static final long serialVersionUID = 1393478119729560025L;
	private String teacher;
	private String oneself;
	private String student;

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getOneself() {
		return oneself;
	}

	public void setOneself(String oneself) {
		this.oneself = oneself;
	}

	public String getStudent() {
		return student;
	}

	public void setStudent(String student) {
		this.student = student;
	}

}
