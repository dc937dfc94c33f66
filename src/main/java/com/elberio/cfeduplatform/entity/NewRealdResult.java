/*
 * Holds one result row as plain String fields with getters and setters and nothing else: several
 * score groups, the ids that link the row to other records, and an insertion time. Unlike several
 * sibling beans it does not implement Serializable, so it cannot go into an Android Bundle or
 * Intent as a Serializable extra. Every field is null until set.
 */
package com.elberio.cfeduplatform.entity;

/**
 * 被选中的真棒实体类
 */
public class NewRealdResult {
	
	private String names;
	/**
	 * Scores are kept as text; parse them before adding or comparing, since string order puts "9"
	 * after "10".
	 */
	private String xscore;
	private String teacherscore;
	private String selfscore;
	private String teamrscore;
	private String student;
	private String teacher;
	private String oneself;
	
	private String resscore;
	private String id;
	private String rid;
	private String types;
	private String score;
	/**
	 * uid and uid2 are two separate user ids, and no link between them is enforced here.
	 */
	private String uid;
	private String uid2;
	private String instime;
	
	
	
	

	public String getNames() {
		return names;
	}
	public void setNames(String names) {
		this.names = names;
	}
	public String getXscore() {
		return xscore;
	}
	public void setXscore(String xscore) {
		this.xscore = xscore;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public String getTypes() {
		return types;
	}
	public void setTypes(String types) {
		this.types = types;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String getUid2() {
		return uid2;
	}
	public void setUid2(String uid2) {
		this.uid2 = uid2;
	}
	public String getInstime() {
		return instime;
	}
	public void setInstime(String instime) {
		this.instime = instime;
	}
	
	/**
	 * Declared among the accessors rather than with the other fields; where a field sits has no
	 * effect in Java, so it behaves like the rest.
	 */
	private String pid;
	
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	
	
	public String getTeacherscore() {
		return teacherscore;
	}
	public void setTeacherscore(String teacherscore) {
		this.teacherscore = teacherscore;
	}
	public String getSelfscore() {
		return selfscore;
	}
	public void setSelfscore(String selfscore) {
		this.selfscore = selfscore;
	}
	public String getTeamrscore() {
		return teamrscore;
	}
	public void setTeamrscore(String teamrscore) {
		this.teamrscore = teamrscore;
	}
	public String getResscore() {
		return resscore;
	}
	public void setResscore(String resscore) {
		this.resscore = resscore;
	}
	public String getTeacher() {
		return teacher;
	}
	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}
	public String getOneself() {
		return oneself;
	}
	public void setOneself(String oneself) {
		this.oneself = oneself;
	}
	public String getStudent() {
		return student;
	}
	public void setStudent(String student) {
		this.student = student;
	}
	
	
	
	
}
