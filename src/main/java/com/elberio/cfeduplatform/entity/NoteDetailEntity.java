/*
 * Serializable holder of a single comment String, returned unchanged by getComment and null before
 * setComment.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class NoteDetailEntity implements Serializable {
	private static final long serialVersionUID = 30674546162070198L;
	private String comment;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
