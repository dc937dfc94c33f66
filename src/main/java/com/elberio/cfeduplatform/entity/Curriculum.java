/*
 * Serializable holder for eight course fields, five Strings and three ints, including the exam
 * marker and the progress value. Its accessors store and return values unchanged, and its toString
 * prints all eight.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * 课程类
 */
public class Curriculum implements Serializable {
	private static final long serialVersionUID = 2154761821445540889L;

	
	/**
	 * The field names differ in case, curr_Name against Curr_tName and the rest. The accessors
	 * hide this, but any code that reads fields by name must use the exact spelling.
	 */
	private String curr_Name;
	private String Curr_tName;
	private String Curr_jj;
	private String Curr_pic;
	private int shijian;
	private String examid;// 判断有无考试
	/**
	 * An int, so progress that was never set reads as 0.
	 */
	private int complete;// 课程的学习进度
	private int sid;
	
	
	public int getShijian() {
		return shijian;
	}
	public void setShijian(int shijian) {
		this.shijian = shijian;
	}
	public String getCurr_Name() {
		return curr_Name;
	}
	public void setCurr_Name(String curr_Name) {
		this.curr_Name = curr_Name;
	}
	public String getCurr_tName() {
		return Curr_tName;
	}
	public void setCurr_tName(String curr_tName) {
		this.Curr_tName = curr_tName;
	}
	public String getCurr_jj() {
		return Curr_jj;
	}
	public void setCurr_jj(String curr_jj) {
		this.Curr_jj = curr_jj;
	}
	public String getCurr_pic() {
		return Curr_pic;
	}
	public void setCurr_pic(String curr_pic) {
		this.Curr_pic = curr_pic;
	}
	public String getExamid() {
		return examid;
	}
	public void setExamid(String examid) {
		this.examid = examid;
	}
	public int getComplete() {
		return complete;
	}
	public void setComplete(int complete) {
		this.complete = complete;
	}
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	@Override
	public String toString() {
		return "Curriculum [curr_Name=" + curr_Name + ", Curr_tName=" + Curr_tName + ", Curr_jj=" + Curr_jj
				+ ", Curr_pic=" + Curr_pic + ", shijian=" + shijian + ", examid=" + examid + ", complete=" + complete
				+ ", sid=" + sid + "]";
	}
	
}
