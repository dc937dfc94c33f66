/*
 * Holds one exam's data as nine String fields with plain accessors. Unlike several sibling
 * entities it does not implement Serializable, so ObjectOutputStream throws
 * NotSerializableException if asked to write it.
 */
package com.elberio.cfeduplatform.entity;

public class CourseExamEntity {
private String signature;
private String ename;
private String efen;
private String dtime;
private String enumber;
private String ddtime;
private String stime;
private String sid;
/**
 * shitiarr is kept as one String, and whatever it holds is not split or checked here.
 */
private String shitiarr;
public String getSignature() {
	return signature;
}
public void setSignature(String signature) {
	this.signature = signature;
}
public String getEname() {
	return ename;
}
public void setEname(String ename) {
	this.ename = ename;
}
public String getEfen() {
	return efen;
}
public void setEfen(String efen) {
	this.efen = efen;
}
public String getDtime() {
	return dtime;
}
public void setDtime(String dtime) {
	this.dtime = dtime;
}
public String getEnumber() {
	return enumber;
}
public void setEnumber(String enumber) {
	this.enumber = enumber;
}
public String getDdtime() {
	return ddtime;
}
public void setDdtime(String ddtime) {
	this.ddtime = ddtime;
}
public String getStime() {
	return stime;
}
public void setStime(String stime) {
	this.stime = stime;
}
public String getSid() {
	return sid;
}
public void setSid(String sid) {
	this.sid = sid;
}
public String getShitiarr() {
	return shitiarr;
}
public void setShitiarr(String shitiarr) {
	this.shitiarr = shitiarr;
}

}
