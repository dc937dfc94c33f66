/*
 * Holds a user's profile data, four count values and a message as strings, for transfer as a
 * Serializable object. Each field has a paired getter and setter with no validation, and no field
 * is derived from another. toString prints every field except message.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class Userinfo implements Serializable{

	/**
	 * Fixed serialization version; a mismatch between writer and reader makes deserialization
	 * fail.
	 */
	private static final long serialVersionUID = 6373699893170690946L;
	
	/**
	 * Not included in toString, so it does not appear when an instance is logged.
	 */
	private String message;
	private String vftitle;
	/** 用户UID*/
    private String Uid ;
    /** 用户名*/
    private String Uname ;
    /** 性别*/
    private String Sex ;
    /** 位置*/
    private String Location;
    /** 日期*/
    private String Ctime;
    /** 用户真实姓名*/
    private String Realname ;
    /** 用户真实身份证号*/
    private String Idcard;
    /** 头像*/
    private String Pic;
    
    /**
     * Counts are kept as text, so code that adds to or compares them must parse first:
     * Integer.parseInt("12") + 1 gives 13, while "12" + 1 gives "121".
     */
    private String webcount;
    private String fanscount;
    private String attentioncount;
    private String isattentioncount;
    
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getVftitle() {
		return vftitle;
	}
	public void setVftitle(String vftitle) {
		this.vftitle = vftitle;
	}
	public String getUid() {
		return Uid;
	}
	/**
	 * The parameter is lowercase and the field capitalized, so the plain assignment reaches the
	 * field without this; bean introspection takes property names from the accessors, giving uid
	 * rather than Uid.
	 */
	public void setUid(String uid) {
		Uid = uid;
	}
	public String getUname() {
		return Uname;
	}
	public void setUname(String uname) {
		Uname = uname;
	}
	public String getSex() {
		return Sex;
	}
	public void setSex(String sex) {
		Sex = sex;
	}
	public String getLocation() {
		return Location;
	}
	public void setLocation(String location) {
		Location = location;
	}
	public String getCtime() {
		return Ctime;
	}
	public void setCtime(String ctime) {
		Ctime = ctime;
	}
	public String getRealname() {
		return Realname;
	}
	public void setRealname(String realname) {
		Realname = realname;
	}
	public String getIdcard() {
		return Idcard;
	}
	public void setIdcard(String idcard) {
		Idcard = idcard;
	}
	public String getPic() {
		return Pic;
	}
	public void setPic(String pic) {
		Pic = pic;
	}
	public String getWebcount() {
		return webcount;
	}
	public void setWebcount(String webcount) {
		this.webcount = webcount;
	}
	public String getFanscount() {
		return fanscount;
	}
	public void setFanscount(String fanscount) {
		this.fanscount = fanscount;
	}
	public String getAttentioncount() {
		return attentioncount;
	}
	public void setAttentioncount(String attentioncount) {
		this.attentioncount = attentioncount;
	}
	public String getIsattentioncount() {
		return isattentioncount;
	}
	public void setIsattentioncount(String isattentioncount) {
		this.isattentioncount = isattentioncount;
	}
	@Override
	public String toString() {
		return "Userinfo [Uid=" + Uid + ", Uname=" + Uname + ", Sex=" + Sex
				+ ", Location=" + Location + ", Ctime=" + Ctime + ", Realname="
				+ Realname + ", Idcard=" + Idcard + ", vftitle=" + vftitle + ", Pic=" + Pic
				+ ", webcount=" + webcount + ", fanscount=" + fanscount
				+ ", attentioncount=" + attentioncount + ", isattentioncount="
				+ isattentioncount + "]";
	}
    
    
    

}
