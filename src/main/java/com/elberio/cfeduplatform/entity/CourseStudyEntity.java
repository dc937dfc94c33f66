package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * Study check reply; course is empty when the course cannot be studied.
 */
public class CourseStudyEntity implements Serializable {
	private static final long serialVersionUID = 158092847045414605L;
	private String message;
	private String course;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

}
