package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * One page of an interactive course; name is the page asked for from the server.
 */
public class HuDongCourseIndexEntity implements Serializable {
	private static final long serialVersionUID = -8302193421795284035L;
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
