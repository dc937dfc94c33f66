/*
 * Gathers the data for a free course view in one Serializable object: a status and message, course
 * and chapter identity, chapter text and file path, survey details, unit test details with scores,
 * discussion and study-log values. Every field is a String with a plain getter and setter, so
 * list-valued fields such as chapterlist and testlist hold one string that callers must parse, and
 * numeric fields hold text. No method reads one field to set another, and toString prints all of
 * them.
 */
package com.elberio.cfeduplatform.entity.freeCourse;

import java.io.Serializable;

/**
 * 免费课程基础信息
 */
public class FreeCourseBaseInfoEntity implements Serializable {

	/**
	 * Fixed serialization version; a negative value works as well as a positive one, since only
	 * equality between writer and reader matters.
	 */
	private static final long serialVersionUID = -422216772631322944L;
	private String status;
	private String message;
	/**
	 * 判断是否提交（交卷）
	 */
	private String issub;
	/**
	 * 章节列表
	 */
	private String chapterlist;
	/**
	 * 章节详情
	 */
	private String richtext;
	/**
	 * 调查ID(未）
	 */
	private String completeSurveys;
	/**
	 * 调查名字
	 */
	private String surveyname;
	/**
	 * 调查描述
	 */
	private String descs;
	/**
	 * 调查开始时间
	 */
	private String stime;
	/**
	 * 调查结束时间
	 */
	private String etime;
	/**
	 * 调查单位（未）
	 */
	private String viewres;
	/**
	 * 调查问题数量(未）
	 */
	private String allques;
	/**
	 * 调查是否完成作答
	 */
	private String isanswer;
	/**
	 * 试题ID
	 */
	private String id;
	/**
	 * 单元测试名称
	 */
	private String testname;
	/**
	 * 分数
	 */
	private String score;
	/**
	 * 及格分数
	 */
	private String passscore;
	/**
	 * 答题时间限制（未）
	 */
	private String elapse;
	/**
	 * 试题列表
	 */
	private String testlist;
	/**
	 * 加密附件ID
	 */
	private String attachid;
	/**
	 * 总分
	 */
	private String sumscore;
	/**
	 * 章节id
	 */
	private String chapterid;
	/**
	 * 章节名字
	 */
	private String chaptername;
	/**
	 * 章节图标（未）
	 */
	private String chapterbewrite;
	/**
	 * 课程id
	 */
	private String courseid;
	/**
	 * 课程名字
	 */
	private String coursename;
	/**
	 * 课程图标（未）
	 */
	private String coursebewrite;
	/**
	 * 是否有课程讨论ID
	 */
	private String discusslist;
	/**
	 * 讨论内容
	 */
	private String discuss;
	/**
	 * 课程文档链接
	 */
	private String filepath;
	/**
	 * 课程学习日志ID
	 */
	private String studylogid;
	/**
	 * 课程观看进度
	 */
	private String recordlog;
	/**
	 * 是否可以收藏课程
	 */
	private String isadd;
	
	
	
	
	public String getIssub() {
		return issub;
	}
	/**
	 * Any string is accepted; the class attaches no fixed meaning to particular values.
	 */
	public void setIssub(String issub) {
		this.issub = issub;
	}
	public String getStatus() {
		return status;
	}
	/**
	 * status and message are plain strings filled per response; no status value is checked here.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getChapterlist() {
		return chapterlist;
	}
	public void setChapterlist(String chapterlist) {
		this.chapterlist = chapterlist;
	}
	public String getRichtext() {
		return richtext;
	}
	public void setRichtext(String richtext) {
		this.richtext = richtext;
	}
	public String getCompleteSurveys() {
		return completeSurveys;
	}
	public void setCompleteSurveys(String completeSurveys) {
		this.completeSurveys = completeSurveys;
	}
	public String getSurveyname() {
		return surveyname;
	}
	public void setSurveyname(String surveyname) {
		this.surveyname = surveyname;
	}
	public String getDescs() {
		return descs;
	}
	public void setDescs(String descs) {
		this.descs = descs;
	}
	public String getStime() {
		return stime;
	}
	/**
	 * stime and etime are stored as raw text with no parsing, so neither their order nor their
	 * format is checked when set.
	 */
	public void setStime(String stime) {
		this.stime = stime;
	}
	public String getEtime() {
		return etime;
	}
	public void setEtime(String etime) {
		this.etime = etime;
	}
	public String getViewres() {
		return viewres;
	}
	public void setViewres(String viewres) {
		this.viewres = viewres;
	}
	public String getAllques() {
		return allques;
	}
	public void setAllques(String allques) {
		this.allques = allques;
	}
	public String getIsanswer() {
		return isanswer;
	}
	public void setIsanswer(String isanswer) {
		this.isanswer = isanswer;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTestname() {
		return testname;
	}
	public void setTestname(String testname) {
		this.testname = testname;
	}
	public String getPassscore() {
		return passscore;
	}
	/**
	 * Comparing score with passscore needs numeric parsing: as text, "100" sorts before "60"
	 * because '1' precedes '6'.
	 */
	public void setPassscore(String passscore) {
		this.passscore = passscore;
	}
	public String getElapse() {
		return elapse;
	}
	public void setElapse(String elapse) {
		this.elapse = elapse;
	}
	public String getTestlist() {
		return testlist;
	}
	/**
	 * Holds the whole list as one string; nothing here splits it into items.
	 */
	public void setTestlist(String testlist) {
		this.testlist = testlist;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getAttachid() {
		return attachid;
	}
	public void setAttachid(String attachid) {
		// Stored as received; this class performs no encoding or decoding on it.
		this.attachid = attachid;
	}
	public String getSumscore() {
		return sumscore;
	}
	public void setSumscore(String sumscore) {
		this.sumscore = sumscore;
	}
	public String getChapterid() {
		return chapterid;
	}
	public void setChapterid(String chapterid) {
		this.chapterid = chapterid;
	}
	public String getChaptername() {
		return chaptername;
	}
	public void setChaptername(String chaptername) {
		this.chaptername = chaptername;
	}
	public String getChapterbewrite() {
		return chapterbewrite;
	}
	public void setChapterbewrite(String chapterbewrite) {
		this.chapterbewrite = chapterbewrite;
	}
	public String getCourseid() {
		return courseid;
	}
	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}
	public String getCoursename() {
		return coursename;
	}
	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}
	public String getCoursebewrite() {
		return coursebewrite;
	}
	public void setCoursebewrite(String coursebewrite) {
		this.coursebewrite = coursebewrite;
	}
	public String getDiscusslist() {
		return discusslist;
	}
	/**
	 * Stored as given; no boolean is derived from it, so callers read it as text.
	 */
	public void setDiscusslist(String discusslist) {
		this.discusslist = discusslist;
	}
	public String getDiscuss() {
		return discuss;
	}
	public void setDiscuss(String discuss) {
		this.discuss = discuss;
	}
	public String getFilepath() {
		return filepath;
	}
	/**
	 * Stored as given with no path or link validation.
	 */
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public String getStudylogid() {
		return studylogid;
	}
	public void setStudylogid(String studylogid) {
		this.studylogid = studylogid;
	}
	public String getRecordlog() {
		return recordlog;
	}
	/**
	 * Progress is kept as text; the class does not parse it or clamp it to any range.
	 */
	public void setRecordlog(String recordlog) {
		this.recordlog = recordlog;
	}
	public String getIsadd() {
		return isadd;
	}
	/**
	 * Any string is accepted; the class does not map it to true or false.
	 */
	public void setIsadd(String isadd) {
		this.isadd = isadd;
	}
	/**
	 * Concatenates all 33 fields, including long text ones such as richtext and testlist, so
	 * logged output can be large.
	 */
	@Override
	public String toString() {
		return "FreeCourseBaseInfoEntity [status=" + status + ", message=" + message + ", issub=" + issub
				+ ", chapterlist=" + chapterlist + ", richtext=" + richtext + ", completeSurveys=" + completeSurveys
				+ ", surveyname=" + surveyname + ", descs=" + descs + ", stime=" + stime + ", etime=" + etime
				+ ", viewres=" + viewres + ", allques=" + allques + ", isanswer=" + isanswer + ", id=" + id
				+ ", testname=" + testname + ", score=" + score + ", passscore=" + passscore + ", elapse=" + elapse
				+ ", testlist=" + testlist + ", attachid=" + attachid + ", sumscore=" + sumscore + ", chapterid="
				+ chapterid + ", chaptername=" + chaptername + ", chapterbewrite=" + chapterbewrite + ", courseid="
				+ courseid + ", coursename=" + coursename + ", coursebewrite=" + coursebewrite + ", discusslist="
				+ discusslist + ", discuss=" + discuss + ", filepath=" + filepath + ", studylogid=" + studylogid
				+ ", recordlog=" + recordlog + ", isadd=" + isadd + "]";
	}
	
	
	
}
