/*
 * Carries one question of a course questionnaire as eight String fields, each exposed unchanged
 * through a getter and setter pair. Nothing is validated, converted or derived. Fields stay null
 * until set, and the object is Serializable so it can be stored or passed whole.
 */
package com.elberio.cfeduplatform.entity.freeCourse;

import java.io.Serializable;

public class FreeCourseInvesQuesEntity implements Serializable{
	/**
	 * Serialization version for this class; keep it fixed so instances serialized earlier still
	 * deserialize.
	 */
	private static final long serialVersionUID = -4193673891710615877L;
	private String id;             //问题ID
	private String sid;             //课程所属课题ID
	private String stid;            //问卷题目
	private String names;             //被调查人员
	private String ques;              //问题标题
	private String types;             //问题类型
	private String ifmust;             //是否必填
	private String allitem;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	
	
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
	public String getStid() {
		return stid;
	}
	public void setStid(String stid) {
		this.stid = stid;
	}
	public String getTypes() {
		return types;
	}
	public void setTypes(String types) {
		this.types = types;
	}
	public String getIfmust() {
		return ifmust;
	}
	public void setIfmust(String ifmust) {
		this.ifmust = ifmust;
	}
	public String getAllitem() {
		return allitem;
	}
	public void setAllitem(String allitem) {
		this.allitem = allitem;
	}
	
	/**
	 * Lists all eight fields in declaration order as name=value pairs, printing null for any field
	 * not yet set.
	 */
	@Override
	public String toString() {
		return "FreeCourseSurveyQuesEntity [id=" + id + ", sid=" + sid
				+ ", stid=" + stid + ", names=" + names + ", ques=" + ques
				+ ", types=" + types + ", ifmust=" + ifmust + ", allitem="
				+ allitem + "]";
	}
	
	

}
