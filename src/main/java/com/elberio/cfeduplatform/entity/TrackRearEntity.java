package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * One entry of a year in the learning track (rear): what was done and its kind.
 */
public class TrackRearEntity implements Serializable {
	private static final long serialVersionUID = 631200871636111610L;
	private String name;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
