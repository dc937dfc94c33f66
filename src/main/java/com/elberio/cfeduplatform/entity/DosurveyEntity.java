/*
 * Carries five String fields, allques, ready, statisplan, statis and askdet. Each sits behind a
 * getter and setter that store and return the value unchanged. The class is not Serializable and
 * defines no toString.
 */
package com.elberio.cfeduplatform.entity;

public class DosurveyEntity {
private String allques;
private String ready;
private String statisplan;
private String statis;
private String askdet;
public String getAllques() {
	return allques;
}
public void setAllques(String allques) {
	this.allques = allques;
}
public String getReady() {
	return ready;
}
public void setReady(String ready) {
	this.ready = ready;
}
public String getStatisplan() {
	return statisplan;
}
public void setStatisplan(String statisplan) {
	this.statisplan = statisplan;
}
public String getStatis() {
	return statis;
}
public void setStatis(String statis) {
	this.statis = statis;
}
public String getAskdet() {
	return askdet;
}
public void setAskdet(String askdet) {
	this.askdet = askdet;
}
}
