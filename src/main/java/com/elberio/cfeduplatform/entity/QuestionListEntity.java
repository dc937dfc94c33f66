package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * A page of questions; list holds the array as JSON text.
 */
public class QuestionListEntity implements Serializable {
	private static final long serialVersionUID = 7546942363919820996L;
	private String message;
	private String list;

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

}
