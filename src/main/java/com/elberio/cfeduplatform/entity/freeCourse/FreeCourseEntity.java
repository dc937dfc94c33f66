/*
 * Holds one course-resource record as String and int fields, each read and written through a
 * getter and setter pair. Every getter returns its field as stored except getCdetailtitle, which
 * URL-decodes the stored title on each read. Callers therefore see decoded text, while the field
 * itself and toString keep the encoded form. The class is Serializable, so a whole record can be
 * stored or passed on as one object.
 */
package com.elberio.cfeduplatform.entity.freeCourse;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FreeCourseEntity implements Serializable {
	/**
	 * Fixed serialization version; changing it makes instances serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 8944949226823885180L;
	private String  id;
	private String cid; //课程资源所属课程ID
	private String handout; //图片路径
	private String rid; //课件ID
	private String cdetailtitle; //资源名称
	private String hashcode; //哈希校验码
	private String ctime; //课程资源创建时间
	private String etime; //课程资源结束时间
	private String other; //附件ID
	private String exam; //是否考核
	private String pid; //章节ID
	private String path; //路径
	private String content_type; //根据这个参数判断文件的内容格式
	private String bewrite; //课程资源说明
	private String is_dis_bewrite;
    private String weights;
	private String isclose; //关闭时间
	private String mtime; //最后一次修改时间
	private String paragh; //附件路径
	/**
	 * The int fields default to 0 until set, while the String fields default to null.
	 */
	private int degree; //完成度
	private int height; //高
	private int number; //排序字段
	
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getDegree() {
		return degree;
	}
	public void setDegree(int degree) {
		this.degree = degree;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getHandout() {
		return handout;
	}
	public void setHandout(String handout) {
		this.handout = handout;
	}
	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	/**
	 * Decodes the stored title as URL-encoded UTF-8 on every call: plus signs become spaces and
	 * percent escapes become characters, so a stored "a+b%2Cc" is returned as "a b,c". The field
	 * itself is never rewritten, so repeated calls give the same text.
	 */
	public String getCdetailtitle() {
		// Starts empty so that, if UTF-8 is reported unsupported, the caller gets an empty string
		// rather than the raw encoded title.
		String retString="";
		try {
			retString= URLDecoder.decode(cdetailtitle,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return retString;
	}
	/**
	 * Stores the value unchanged; because the getter decodes it, a title that must read back as
	 * written has to be stored URL-encoded, e.g. a space as "+" or "%20".
	 */
	public void setCdetailtitle(String cdetailtitle) {
		this.cdetailtitle = cdetailtitle;
	}
	public String getHashcode() {
		return hashcode;
	}
	public void setHashcode(String hashcode) {
		this.hashcode = hashcode;
	}
	public String getCtime() {
		return ctime;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
	public String getEtime() {
		return etime;
	}
	public void setEtime(String etime) {
		this.etime = etime;
	}
	public String getOther() {
		return other;
	}
	public void setOther(String other) {
		this.other = other;
	}
	public String getExam() {
		return exam;
	}
	public void setExam(String exam) {
		this.exam = exam;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getContent_type() {
		return content_type;
	}
	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}
	public String getBewrite() {
		return bewrite;
	}
	public void setBewrite(String bewrite) {
		this.bewrite = bewrite;
	}
	public String getIs_dis_bewrite() {
		return is_dis_bewrite;
	}
	public void setIs_dis_bewrite(String is_dis_bewrite) {
		this.is_dis_bewrite = is_dis_bewrite;
	}
	public String getWeights() {
		return weights;
	}
	public void setWeights(String weights) {
		this.weights = weights;
	}
	public String getIsclose() {
		return isclose;
	}
	public void setIsclose(String isclose) {
		this.isclose = isclose;
	}
	public String getMtime() {
		return mtime;
	}
	public void setMtime(String mtime) {
		this.mtime = mtime;
	}
	public String getParagh() {
		return paragh;
	}
	public void setParagh(String paragh) {
		this.paragh = paragh;
	}
	/**
	 * Prints cdetailtitle in its stored, still-encoded form, and lists degree but not height or
	 * number.
	 */
	@Override
	public String toString() {
		return "FreeCourseEntity [id=" + id + ", cid=" + cid + ", handout="
				+ handout + ", rid=" + rid + ", cdetailtitle=" + cdetailtitle
				+ ", hashcode=" + hashcode + ", ctime=" + ctime + ", etime="
				+ etime + ", other=" + other + ", exam=" + exam + ", pid="
				+ pid + ", path=" + path + ", content_type=" + content_type
				+ ", bewrite=" + bewrite + ", is_dis_bewrite=" + is_dis_bewrite
				+ ", weights=" + weights + ", isclose=" + isclose + ", mtime="
				+ mtime + ", paragh=" + paragh + ", degree=" + degree + "]";
	}

	
	
	
}
