package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * One course a question can be asked about; type is the label shown.
 */
public class QuestionCourseEntity implements Serializable {
	private static final long serialVersionUID = -3692030070762553288L;
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
