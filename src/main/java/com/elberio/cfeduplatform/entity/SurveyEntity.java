package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * Survey list reply; list holds the array as JSON text.
 */
public class SurveyEntity implements Serializable {
	private static final long serialVersionUID = 6890707648131396650L;
	private String type;
	private String list;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

}
