/*
 * Serializable holder of five String values, each exposed through a plain getter and setter with
 * no checks.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * One survey of the survey list; btime and etime are time stamps in seconds.
 */
public class ServerListEntity implements Serializable {
	private static final long serialVersionUID = 9077926645179537627L;
	private String id;
	private String names;
	/**
	 * btime and etime are not ordered against each other here; the setters accept any text,
	 * including an end before the start.
	 */
	private String btime;
	private String etime;
	/**
	 * type is free text and is passed through unchanged.
	 */
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNames() {
		return names;
	}

	public void setNames(String names) {
		this.names = names;
	}

	public String getBtime() {
		return btime;
	}

	public void setBtime(String btime) {
		this.btime = btime;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
