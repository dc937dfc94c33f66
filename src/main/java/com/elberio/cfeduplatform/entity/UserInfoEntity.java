package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * User info on a course; timlist holds the job object as JSON text.
 */
public class UserInfoEntity implements Serializable {
	private static final long serialVersionUID = 2009951776492342013L;
	private String timlist;

	public String getTimlist() {
		return timlist;
	}

	public void setTimlist(String timlist) {
		this.timlist = timlist;
	}

}
