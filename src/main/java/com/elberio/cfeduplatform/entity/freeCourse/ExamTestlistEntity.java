/*
 * Carries one exam row as flat fields: question identity and text, options and answers, attachment
 * data, timing values, scores and two attempt counters, filled by setters and read by getters with
 * no logic linking them. All values are strings except the two counters, which are int and so
 * start at 0 rather than null. No method here compares one field with another or validates a
 * value. toString prints every field but status, message and fullscore.
 */
package com.elberio.cfeduplatform.entity.freeCourse;

import java.io.Serializable;

public class ExamTestlistEntity implements Serializable{
	
	/**
	 * Fixed serialization version; changing it makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 5974372192221664036L;
	/**判断是否要生成文本框*/
	private String dan;
	/**判断是否要生成文本框*/
	private String duo;
	/**判断是否要生成文本框*/
	private String pan ;
	/**每页显示题数  3 或者 5*/
	private String lunshu ;
	/**1:单选题  2：多选题  3：判断题*/
	private String shangchuan ;
	/**考试上传自增ID*/
	private String id;
	/** 考试表自增ID*/
	private String tid ;
	/** 题库表中ID*/
	private String qid ;
	/** 题序 每次获取到个人数据库相对应的id  保存在jid例*/
	private String seq ;
	/** 题型*/
	private String qtype ;
	/** 题目*/
	private String questions ;
	/** 所得分数*/
	private String score;
	/** 题目答案*/
	private String qdaan ;
	/** 题目级选项*/
	private String qxuanxiang ;
	/** 创建时间*/
	private String ctime ;
	/** 全局ID*/
	private String jid;
	/** 选择答案*/
	private String xuanzhe ;
	/** 正确答案*/
	private String daan ;
	/** 试题类型*/
	private String userchoose;
	
	private String name ;
	
	private String savename ;
	
	private String size ;
	
	/**
	 * time, stime, etime, dtime, ddtime and timeLimit are all raw strings; the class does no date
	 * or duration parsing, so their format is whatever the setter received.
	 */
	private String time ;
	
	private String stime ;
	
	private String etime ;
	
	private String examid ;
	
	private String enable ;
	
	private String dtime ;
	
	private String timeLimit;
	
	private String chuan;
	
	private String pi_seq ;
	
	/**
	 * Held as text like score, so sums need parsing first: "5" + "5" concatenates to "55", not 10.
	 */
	private String qfenshu ;
	
	private String qnandu ;
	
	private String jtid ;
	
	private String signature ;
	private String ename;
	private String efen;
	private String enumber;
	private String ddtime;
	
	private String sid;
	/**
	 * A single String; any array it encodes is not split here.
	 */
	private String shitiarr;
	
	private String status;
	private String message;
	
	private String idd;
	/**项目学分*/
	private String credit;
	
	/**是否交卷1是2否*/
	private String fullscore;
	
	/**考试次数*/
	private int e_big_exam;
	/**已考试次数*/
	private int exam_count;
	
	

	
	
	public String getFullscore() {
		return fullscore;
	}

	/**
	 * The field note gives 1 or 2 as values, but the setter accepts any string, including null.
	 */
	public void setFullscore(String fullscore) {
		this.fullscore = fullscore;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Standard bean introspection turns these underscore accessors into properties named
	 * e_big_exam and exam_count.
	 */
	public int getE_big_exam() {
		return e_big_exam;
	}

	/**
	 * Both counters are plain ints with no bounds check: exam_count can be set above e_big_exam or
	 * below 0, and neither value changes on its own.
	 */
	public void setE_big_exam(int e_big_exam) {
		this.e_big_exam = e_big_exam;
	}

	public int getExam_count() {
		return exam_count;
	}

	public void setExam_count(int exam_count) {
		this.exam_count = exam_count;
	}

	public String getDan() {
		return dan;
	}

	public void setDan(String dan) {
		this.dan = dan;
	}

	public String getDuo() {
		return duo;
	}

	public void setDuo(String duo) {
		this.duo = duo;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getLunshu() {
		return lunshu;
	}

	/**
	 * Stores the value as given; the 3 or 5 rule in the field note is not checked here, so any
	 * string or null passes through.
	 */
	public void setLunshu(String lunshu) {
		this.lunshu = lunshu;
	}

	public String getShangchuan() {
		return shangchuan;
	}

	public void setShangchuan(String shangchuan) {
		this.shangchuan = shangchuan;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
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

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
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

	/**
	 * Options arrive as one string; the class does not split them into separate choices.
	 */
	public void setQxuanxiang(String qxuanxiang) {
		this.qxuanxiang = qxuanxiang;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getXuanzhe() {
		return xuanzhe;
	}

	public void setXuanzhe(String xuanzhe) {
		this.xuanzhe = xuanzhe;
	}

	public String getDaan() {
		return daan;
	}

	/**
	 * xuanzhe and daan are stored independently; setting one never updates or compares the other,
	 * so no correctness flag is derived here.
	 */
	public void setDaan(String daan) {
		this.daan = daan;
	}

	public String getUserchoose() {
		return userchoose;
	}

	public void setUserchoose(String userchoose) {
		this.userchoose = userchoose;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSavename() {
		return savename;
	}

	public void setSavename(String savename) {
		this.savename = savename;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public String getExamid() {
		return examid;
	}

	public void setExamid(String examid) {
		this.examid = examid;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getDtime() {
		return dtime;
	}

	public void setDtime(String dtime) {
		this.dtime = dtime;
	}

	public String getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(String timeLimit) {
		this.timeLimit = timeLimit;
	}

	public String getChuan() {
		return chuan;
	}

	public void setChuan(String chuan) {
		this.chuan = chuan;
	}

	public String getPi_seq() {
		return pi_seq;
	}

	public void setPi_seq(String pi_seq) {
		this.pi_seq = pi_seq;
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

	public String getJtid() {
		return jtid;
	}

	public void setJtid(String jtid) {
		this.jtid = jtid;
	}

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

	public String getIdd() {
		return idd;
	}

	public void setIdd(String idd) {
		this.idd = idd;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	/**
	 * Omits status, message and fullscore; the two int counters print as numbers, for example
	 * ",e_big_exam=3,exam_count=1", without the space the other separators use.
	 */
	@Override
	public String toString() {
		return "ExamTestlistEntity [dan=" + dan + ", duo=" + duo + ", pan=" + pan + ", lunshu=" + lunshu
				+ ", shangchuan=" + shangchuan + ", id=" + id + ", tid=" + tid + ", qid=" + qid + ", seq=" + seq
				+ ", qtype=" + qtype + ", questions=" + questions + ", score=" + score + ", qdaan=" + qdaan
				+ ", qxuanxiang=" + qxuanxiang + ", ctime=" + ctime + ", jid=" + jid + ", userchoose=" + userchoose
				+ ", name=" + name + ", savename=" + savename + ", size=" + size + ", xuanzhe=" + xuanzhe + ", daan="
				+ daan + ", time=" + time + ", stime=" + stime + ", etime=" + etime + ", examid=" + examid + ", enable="
				+ enable + ", dtime=" + dtime + ", timeLimit=" + timeLimit + ", chuan=" + chuan + ", pi_seq=" + pi_seq
				+ ", qfenshu=" + qfenshu + ", qnandu=" + qnandu + ", jtid=" + jtid + ", signature=" + signature
				+ ", ename=" + ename + ", efen=" + efen + ", enumber=" + enumber + ", ddtime=" + ddtime + ", sid="
				+ sid + ", shitiarr=" + shitiarr + ", idd=" + idd + ", credit=" + credit + ",e_big_exam=" + e_big_exam
				+ ",exam_count=" + exam_count + "]";
	}
	
	

}
