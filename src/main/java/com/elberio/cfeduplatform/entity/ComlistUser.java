/*
 * Holds one comment record as plain text fields, each with a getter and setter and no logic
 * between them. Every value, including counts and flags such as praised or isdel, is kept as a
 * String, so callers parse and compare them as text. It implements Serializable with a fixed
 * serialVersionUID, so the stream identity does not shift when the class changes.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class ComlistUser  implements Serializable{
/**
 * Kept fixed so that adding fields does not change the stream identity; changing a field's type
 * still makes previously serialized objects fail to load.
 */
private static final long serialVersionUID = 2290085305566266185L;
private String comment_id;
private String uid;
private String reply_comment_id;
private String reply_uid;
private String weibo_id;
private String content;
private String ctime;
private String isdel;
private String pic;
private String vfpic;
private String vftitle;
private String gfpic;
private String uname;
/**
 * praised, transpond and comment are Strings, so a value that was never set reads as null rather
 * than zero.
 */
private String praised;
private String transpond;
private String comment;
private String isattention;
private String iscollect;
private String jid;
private String repcont;
/**
 * Getters return the stored reference directly, and setters accept null without any check.
 */
public String getIscollect() {
	return iscollect;
}
public void setIscollect(String iscollect) {
	this.iscollect = iscollect;
}
public String getIsattention() {
	return isattention;
}
public void setIsattention(String isattention) {
	this.isattention = isattention;
}
public String getJid() {
	return jid;
}
public void setJid(String jid) {
	this.jid = jid;
}
public String getComment() {
	return comment;
}
public void setComment(String comment) {
	this.comment = comment;
}
public String getTranspond() {
	return transpond;
}
public void setTranspond(String transpond) {
	this.transpond = transpond;
}
public String getPraised() {
	return praised;
}
public void setPraised(String praised) {
	this.praised = praised;
}
public String getRepcont() {
	return repcont;
}
public void setRepcont(String repcont) {
	this.repcont = repcont;
}
public String getComment_id() {
	return comment_id;
}
public void setComment_id(String comment_id) {
	this.comment_id = comment_id;
}
public String getUid() {
	return uid;
}
public void setUid(String uid) {
	this.uid = uid;
}
public String getReply_comment_id() {
	return reply_comment_id;
}
public void setReply_comment_id(String reply_comment_id) {
	this.reply_comment_id = reply_comment_id;
}
public String getReply_uid() {
	return reply_uid;
}
public void setReply_uid(String reply_uid) {
	this.reply_uid = reply_uid;
}
public String getWeibo_id() {
	return weibo_id;
}
public void setWeibo_id(String weibo_id) {
	this.weibo_id = weibo_id;
}
public String getContent() {
	return content;
}
public void setContent(String content) {
	this.content = content;
}
public String getCtime() {
	return ctime;
}
public void setCtime(String ctime) {
	this.ctime = ctime;
}
public String getIsdel() {
	return isdel;
}
public void setIsdel(String isdel) {
	this.isdel = isdel;
}
public String getPic() {
	return pic;
}
public void setPic(String pic) {
	this.pic = pic;
}
public String getVfpic() {
	return vfpic;
}
public void setVfpic(String vfpic) {
	this.vfpic = vfpic;
}
public String getVftitle() {
	return vftitle;
}
public void setVftitle(String vftitle) {
	this.vftitle = vftitle;
}
public String getGfpic() {
	return gfpic;
}
public void setGfpic(String gfpic) {
	this.gfpic = gfpic;
}
public String getUname() {
	return uname;
}
public void setUname(String uname) {
	this.uname = uname;
}
@Override
public String toString() {
	// Prints only the fields from comment_id through uname. praised, transpond, comment,
	// isattention, iscollect, jid and repcont are left out, so log output built from this string
	// will not show them.
	return "ComlistUser [comment_id=" + comment_id + ", uid=" + uid
			+ ", reply_comment_id=" + reply_comment_id + ", reply_uid="
			+ reply_uid + ", weibo_id=" + weibo_id + ", content=" + content
			+ ", ctime=" + ctime + ", isdel=" + isdel + ", pic=" + pic
			+ ", vfpic=" + vfpic + ", vftitle=" + vftitle + ", gfpic=" + gfpic
			+ ", uname=" + uname + "]";
}
}
