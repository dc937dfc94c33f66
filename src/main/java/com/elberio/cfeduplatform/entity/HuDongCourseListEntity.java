package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * Interactive course index; data holds the JSON array of pages as text.
 */
public class HuDongCourseListEntity implements Serializable {
	private static final long serialVersionUID = 4590918294016240934L;
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

}
