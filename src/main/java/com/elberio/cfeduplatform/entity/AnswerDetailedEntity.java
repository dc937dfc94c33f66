package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * One question with its answers; answerlist holds the answer array as JSON text.
 */
public class AnswerDetailedEntity implements Serializable {
	private static final long serialVersionUID = 7553507098585928485L;
	private String question;
	private String answerlist;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswerlist() {
		return answerlist;
	}

	public void setAnswerlist(String answerlist) {
		this.answerlist = answerlist;
	}

}
