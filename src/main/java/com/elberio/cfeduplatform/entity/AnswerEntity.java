package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * A page of questions; list holds the array as JSON text.
 */
public class AnswerEntity implements Serializable {
	private static final long serialVersionUID = 3113672806955107832L;
	private String list;

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

}
