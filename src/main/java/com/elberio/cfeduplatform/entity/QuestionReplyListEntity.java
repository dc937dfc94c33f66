package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * Replies to a question; ans holds the array as JSON text.
 */
public class QuestionReplyListEntity implements Serializable {
	private static final long serialVersionUID = 6318204861421624996L;
	private String message;
	private String ans;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAns() {
		return ans;
	}

	public void setAns(String ans) {
		this.ans = ans;
	}

}
