/*
 * Carries one course entry: ids and counters as ints, display text as Strings, and a list of
 * FreeCourseEntity items nested under it. The class only stores values passed to its setters;
 * nothing here fills in, derives or validates them.
 */
package com.elberio.cfeduplatform.entity;

import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;

import java.io.Serializable;
import java.util.List;

/***
 *   课程类
 */
public class CourseEntity_New implements Serializable{
	
	private static final long serialVersionUID = -5151345244235383317L;
	/**
	 * int fields default to 0 when never set, so an unset value cannot be told apart from a real
	 * 0.
	 */
	private int planid;
	private int courseid;
	private int socre;
	private int viewcount;
	private int commentcount;
	private String coverimages;
	private String coursename;
	private String coursetype;
	/**
	 * getList and setList pass the same List reference to and from the caller, so changes made to
	 * the returned list show up in this object. The field stays null until setList is called.
	 */
	private List<FreeCourseEntity> list;
	private int cjd;
	public List<FreeCourseEntity> getList() {
		return list;
	}
	public void setList(List<FreeCourseEntity> list) {
		this.list = list;
	}
	public String getCoursetype() {
		return coursetype;
	}
	public void setCoursetype(String coursetype) {
		this.coursetype = coursetype;
	}
	public int getPlanid() {
		return planid;
	}
	public void setPlanid(int planid) {
		this.planid = planid;
	}
	public int getCourseid() {
		return courseid;
	}
	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}
	public int getSocre() {
		return socre;
	}
	public void setSocre(int socre) {
		this.socre = socre;
	}
	public int getViewcount() {
		return viewcount;
	}
	public void setViewcount(int viewcount) {
		this.viewcount = viewcount;
	}
	public int getCommentcount() {
		return commentcount;
	}
	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}
	public String getCoverimages() {
		return coverimages;
	}
	public void setCoverimages(String coverimages) {
		this.coverimages = coverimages;
	}
	public String getCoursename() {
		return coursename;
	}
	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}
	public int getCjd() {
		return cjd;
	}
	public void setCjd(int cjd) {
		this.cjd = cjd;
	}
	@Override
	public String toString() {
		// The nested list is not included in the printed text.
		return "CourseEntity_New [planid=" + planid + ", courseid=" + courseid + ", socre=" + socre + ", viewcount="
				+ viewcount + ", commentcount=" + commentcount + ", coverimages=" + coverimages + ", coursename="
				+ coursename + ", coursetype=" + coursetype + ", cjd=" + cjd + "]";
	}
	
	

}
