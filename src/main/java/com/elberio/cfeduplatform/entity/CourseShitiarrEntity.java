/*
 * Groups five String fields, duo, lunshu, dan, pan and chuan, each behind a getter and setter. No
 * conversion, defaults or validation are applied, so an unset field reads as null.
 */
package com.elberio.cfeduplatform.entity;

public class CourseShitiarrEntity {
private String duo;
private String lunshu;
private String dan;
private String pan;
private String chuan;

public String getDuo() {
	return duo;
}
public void setDuo(String duo) {
	this.duo = duo;
}
public String getLunshu() {
	return lunshu;
}
public void setLunshu(String lunshu) {
	this.lunshu = lunshu;
}
public String getDan() {
	return dan;
}
public void setDan(String dan) {
	this.dan = dan;
}
public String getPan() {
	return pan;
}
public void setPan(String pan) {
	this.pan = pan;
}
public String getChuan() {
	return chuan;
}
public void setChuan(String chuan) {
	this.chuan = chuan;
}

}
