/*
 * Stores one question row as nine String fields with getters and setters and no other behavior. It
 * neither implements Serializable nor overrides toString, so printing it shows only the default
 * class name and hash.
 */
package com.elberio.cfeduplatform.entity;

public class CourseExamTestEntity {
/**
 * pi_seq is a String, so sorting by it compares text, and "10" comes before "9".
 */
private String pi_seq;
private String qid;
private String qtype;
private String questions;
private String qfenshu;
private String qnandu;
private String qdaan;
private String qxuanxiang;
private String jtid;
public String getPi_seq() {
	return pi_seq;
}
public void setPi_seq(String pi_seq) {
	this.pi_seq = pi_seq;
}
public String getQid() {
	return qid;
}
public void setQid(String qid) {
	this.qid = qid;
}
public String getQtype() {
	return qtype;
}
public void setQtype(String qtype) {
	this.qtype = qtype;
}
public String getQuestions() {
	return questions;
}
public void setQuestions(String questions) {
	this.questions = questions;
}
public String getQfenshu() {
	return qfenshu;
}
public void setQfenshu(String qfenshu) {
	this.qfenshu = qfenshu;
}
public String getQnandu() {
	return qnandu;
}
public void setQnandu(String qnandu) {
	this.qnandu = qnandu;
}
public String getQdaan() {
	return qdaan;
}
public void setQdaan(String qdaan) {
	this.qdaan = qdaan;
}
public String getQxuanxiang() {
	return qxuanxiang;
}
public void setQxuanxiang(String qxuanxiang) {
	this.qxuanxiang = qxuanxiang;
}
public String getJtid() {
	return jtid;
}
public void setJtid(String jtid) {
	this.jtid = jtid;
}

}
