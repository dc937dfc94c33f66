package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * Chapter list reply; detaillist holds the array as JSON text.
 */
public class LearnCourseListEntity implements Serializable {
	private static final long serialVersionUID = 6298369571487776706L;
	private String detaillist;

	public String getDetaillist() {
		return detaillist;
	}

	public void setDetaillist(String detaillist) {
		this.detaillist = detaillist;
	}

}
