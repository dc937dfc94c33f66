package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * Courses a question can be asked in; list holds the array as JSON text.
 */
public class QuestionGetCourseEntity implements Serializable {
	private static final long serialVersionUID = 3694891758723939577L;
	private String list;

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

}
