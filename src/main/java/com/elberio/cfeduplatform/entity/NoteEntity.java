/*
 * Serializable holder of one note record: an int id plus con, comment, ctime and ctitle as text.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class NoteEntity implements Serializable {
	private static final long serialVersionUID = 2765670983550582840L;
	/**
	 * id is a primitive int, so an instance never given an id reports 0; the String fields report
	 * null instead.
	 */
	private int id;
	private String con;
	private String comment;
	private String ctime;
	private String ctitle;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getCtitle() {
		return ctitle;
	}

	public void setCtitle(String ctitle) {
		this.ctitle = ctitle;
	}

}
