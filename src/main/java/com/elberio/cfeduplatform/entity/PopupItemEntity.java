package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * One row of a filter popup: its label, the id it selects and whether it is the current choice.
 */
public class PopupItemEntity implements Serializable {
	private static final long serialVersionUID = -3196725921109904760L;
	private int id;
	private String con;
	private boolean selected;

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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
