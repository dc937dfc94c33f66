/*
 * Serializable record with fourteen capitalized String fields, a lowercase score, a nested
 * Userinfo and a boolean flag. Each setter assigns a field from its parameter, and toString prints
 * the capitalized fields plus user.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * 教室
 */

public class Jiaarr implements Serializable {
	private static final long serialVersionUID = 623227279966773135L;
	private String Jid;
	private String Type;
	private String Name;
	private String Realname;
	private String Phone;
	private String Email;
	private String Stime;
	private String Etime;
	private String Maxuser;
	private String Ctime;
	private String About;
	private String Topic;
	private String Jtcoursenum;
	private String Logo;
	private String score;

	/**
	 * Serializing a Jiaarr also serializes this Userinfo when it is non-null, so that type must be
	 * Serializable as well, or writeObject throws NotSerializableException.
	 */
	private Userinfo user;
	/**
	 * Starts out false explicitly, and its getter follows the boolean is-prefix convention, which
	 * gives the name isIschage.
	 */
	private boolean ischage = false;

	
	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getJid() {
		return Jid;
	}

	public void setJid(String jid) {
		// Java is case-sensitive, so Jid = jid writes the field. If the parameter were renamed to
		// Jid, this line would assign the parameter to itself and leave the field unchanged. The
		// other capitalized setters rely on the same difference.
		Jid = jid;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getRealname() {
		return Realname;
	}

	public void setRealname(String realname) {
		Realname = realname;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getStime() {
		return Stime;
	}

	public void setStime(String stime) {
		Stime = stime;
	}

	public String getEtime() {
		return Etime;
	}

	public void setEtime(String etime) {
		Etime = etime;
	}

	public String getMaxuser() {
		return Maxuser;
	}

	public void setMaxuser(String maxuser) {
		Maxuser = maxuser;
	}

	public String getCtime() {
		return Ctime;
	}

	public void setCtime(String ctime) {
		Ctime = ctime;
	}

	public String getAbout() {
		return About;
	}

	public void setAbout(String about) {
		About = about;
	}

	public String getTopic() {
		return Topic;
	}

	public void setTopic(String topic) {
		Topic = topic;
	}



	public String getJtcoursenum() {
		return Jtcoursenum;
	}

	public void setJtcoursenum(String jtcoursenum) {
		Jtcoursenum = jtcoursenum;
	}

	public Userinfo getUser() {
		return user;
	}

	public void setUser(Userinfo user) {
		this.user = user;
	}

	public boolean isIschage() {
		return ischage;
	}

	public void setIschage(boolean ischage) {
		this.ischage = ischage;
	}

	public String getLogo() {
		return Logo;

	}

	public void setLogo(String logo) {
		Logo = logo;
	}

	@Override
	public String toString() {
		// score and ischage are not printed. user is appended through its own toString, or as null
		// when it is unset.
		return "Jiaarr [Jid=" + Jid + ", Type=" + Type + ", Name=" + Name + ", Realname=" + Realname + ", Phone="
				+ Phone + ", Email=" + Email + ", Stime=" + Stime + ", Etime=" + Etime + ", Maxuser=" + Maxuser
				+ ", Ctime=" + Ctime + ", About=" + About + ", Topic=" + Topic + ", Jtcoursenum=" + Jtcoursenum
				+ ", Logo=" + Logo + ", user=" + user + "]";
	}
	

}
