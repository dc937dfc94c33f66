/*
 * Groups four String values into a serializable bean with plain accessors. No serialVersionUID is
 * declared, so Java derives one from the class shape; adding or renaming a member changes that id,
 * and earlier serialized instances then fail to load with InvalidClassException.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class ProjectGrade implements Serializable {
	private String reald;
	private String realdresult;
	private String weight;
	private String user;

	public String getReald() {
		return reald;
	}

	public void setReald(String reald) {
		this.reald = reald;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getRealdresult() {
		return realdresult;
	}

	public void setRealdresult(String realdresult) {
		this.realdresult = realdresult;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
