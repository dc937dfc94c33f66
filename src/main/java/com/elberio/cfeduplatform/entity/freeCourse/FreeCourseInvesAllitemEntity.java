package com.elberio.cfeduplatform.entity.freeCourse;

import java.io.Serializable;

/**
 * One option of a survey question: its text (dname), whether it was checked, its count (num) and the
 * answer text of a question-and-answer item (askdet).
 */
public class FreeCourseInvesAllitemEntity implements Serializable {
	private static final long serialVersionUID = 4003377155545844410L;
	private String id;
	private String dname;
	private String checked;
	private String num;
	private String askdet;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getAskdet() {
		return askdet;
	}

	public void setAskdet(String askdet) {
		this.askdet = askdet;
	}

}
