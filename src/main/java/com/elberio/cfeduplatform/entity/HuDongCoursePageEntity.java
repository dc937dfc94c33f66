package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * Interactive course page; data holds the render items as JSON text.
 */
public class HuDongCoursePageEntity implements Serializable {
	private static final long serialVersionUID = 6907145164057095462L;
	private String background;
	private String data;

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

}
