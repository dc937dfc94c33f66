/*
 * Serializable bean of five string fields for one student row, with plain getters and setters that
 * store values unchanged. Nothing checks group_compl, so it can hold any text, and callers compare
 * it as a string.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * One student of a course group; group_compl "1" means the student already joined.
 */
public class UserEntity implements Serializable {
	private static final long serialVersionUID = 6488255561890694923L;
	private String id;
	private String uid;
	private String rename;
	private String classname;
	/**
	 * Compared as text, never parsed; null until set.
	 */
	private String group_compl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRename() {
		return rename;
	}

	public void setRename(String rename) {
		this.rename = rename;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getGroup_compl() {
		return group_compl;
	}

	public void setGroup_compl(String group_compl) {
		this.group_compl = group_compl;
	}

}
