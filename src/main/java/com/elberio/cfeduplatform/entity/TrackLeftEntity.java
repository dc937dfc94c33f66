/*
 * Carries a set of counters and time parts as strings, each starting at "0" instead of null, so a
 * reader can display or parse any field even if it was never set. It is a plain Serializable
 * holder with one getter and one setter per field and no logic tying the fields together.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class TrackLeftEntity implements Serializable{

	/**
	 * Fixed serialization version; if it changes, previously serialized instances no longer
	 * deserialize into this class.
	 */
	private static final long serialVersionUID = 4543776668946464725L;
	
	/**
	 * The "0" defaults hold only until a setter runs; passing null to a setter replaces the
	 * default with null, and a later parse of that field then fails.
	 */
	private String day = "0";
	private String hour = "0";
	private String minute = "0";
	private String date = "0";
    private String rename = "0";
    private String sumcourse = "0";
    private String tests = "0";
    private String works = "0";
    private String survey = "0";
    private String discuss = "0";
    private String sitenow = "0";
    private String sysdeal = "0";
    private String flash = "0";
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public String getHour() {
		return hour;
	}
	public void setHour(String hour) {
		this.hour = hour;
	}
	public String getMinute() {
		return minute;
	}
	public void setMinute(String minute) {
		this.minute = minute;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getRename() {
		return rename;
	}
	public void setRename(String rename) {
		this.rename = rename;
	}
	public String getSumcourse() {
		return sumcourse;
	}
	public void setSumcourse(String sumcourse) {
		this.sumcourse = sumcourse;
	}
	public String getTests() {
		return tests;
	}
	public void setTests(String tests) {
		this.tests = tests;
	}
	public String getWorks() {
		return works;
	}
	public void setWorks(String works) {
		this.works = works;
	}
	public String getSurvey() {
		return survey;
	}
	public void setSurvey(String survey) {
		this.survey = survey;
	}
	public String getDiscuss() {
		return discuss;
	}
	public void setDiscuss(String discuss) {
		this.discuss = discuss;
	}
	public String getSitenow() {
		return sitenow;
	}
	public void setSitenow(String sitenow) {
		this.sitenow = sitenow;
	}
	public String getSysdeal() {
		return sysdeal;
	}
	public void setSysdeal(String sysdeal) {
		this.sysdeal = sysdeal;
	}
	public String getFlash() {
		return flash;
	}
	public void setFlash(String flash) {
		this.flash = flash;
	}
	
	
	
}
