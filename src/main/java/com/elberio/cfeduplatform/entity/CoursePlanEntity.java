package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * One teaching plan of the course list filter (the planlist array).
 */
public class CoursePlanEntity implements Serializable {
	private static final long serialVersionUID = 3283504794315334565L;
	private int id;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
