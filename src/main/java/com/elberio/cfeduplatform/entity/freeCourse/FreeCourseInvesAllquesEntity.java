package com.elberio.cfeduplatform.entity.freeCourse;

import java.io.Serializable;

/**
 * One group of survey questions; ques holds the JSON array of questions as text.
 */
public class FreeCourseInvesAllquesEntity implements Serializable {
	private static final long serialVersionUID = -9022796373018519420L;
	private String names;
	private String ques;

	public String getNames() {
		return names;
	}

	public void setNames(String names) {
		this.names = names;
	}

	public String getQues() {
		return ques;
	}

	public void setQues(String ques) {
		this.ques = ques;
	}

}
