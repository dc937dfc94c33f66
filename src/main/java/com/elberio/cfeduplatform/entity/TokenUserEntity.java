/*
 * Holds one user row as plain string fields and gives the rows a natural order by their
 * sortLetters value, so a list of them can be sorted with Collections.sort or kept in a sorted
 * collection. Each field is set and read through its own accessor, and no method derives one field
 * from another. Only sortLetters affects ordering, so it must be filled on each entry before
 * sorting; toString prints the other fields.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class TokenUserEntity implements Serializable,Comparable<TokenUserEntity> {

    /**
     * Fixed version stamp for Java serialization; keeping it unchanged lets instances written
     * earlier be read back after compatible field edits.
     */
    private static final long serialVersionUID = 8418907699839481268L;
    private String id;
    private String jid;
    private String uid;
    private String rename;
    private String status;
    private String note;
    private String sid;
    private String usertype;
    private String isnew;
    private String titleid;
    private String posiid;
    /**
     * Kept as text like every other field here, so numeric use needs parsing first; compared as
     * strings, "90" sorts after "100" because '9' is greater than '1'.
     */
    private String score;
    private String sumscore;
    private String grade;
    private String userface;
    
    //字母排序用
    private String sortLetters;
    
    
    
	public String getSortLetters() {
		return sortLetters;
	}

	/**
	 * compareTo calls a method on this value directly, so a null here makes sorting throw
	 * NullPointerException once this entry is compared.
	 */
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRename() {
        return rename;
    }

    public void setRename(String rename) {
        this.rename = rename;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getIsnew() {
        return isnew;
    }

    public void setIsnew(String isnew) {
        this.isnew = isnew;
    }

    

    public String getTitleid() {
        return titleid;
    }

    public void setTitleid(String titleid) {
        this.titleid = titleid;
    }

    public String getPosiid() {
        return posiid;
    }

    public void setPosiid(String posiid) {
        this.posiid = posiid;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getSumscore() {
        return sumscore;
    }

    public void setSumscore(String sumscore) {
        this.sumscore = sumscore;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getUserface() {
        return userface;
    }

    public void setUserface(String userface) {
        this.userface = userface;
    }

    /**
     * Lists every field except sortLetters, so two entries that sort differently can print the
     * same.
     */
    @Override
    public String toString() {
        return "TokenUserEntity [id=" + id + ", jid=" + jid + ", uid=" + uid + ", rename=" + rename + ", status="
                + status + ", note=" + note + ", sid=" + sid + ", usertype=" + usertype + ", isnew=" + isnew
                + ", titleid=" + titleid + ", posiid=" + posiid + ", score=" + score + ", sumscore=" + sumscore
                + ", grade=" + grade + ", userface=" + userface + "]";
    }
	/**
	 * Uses String.compareTo, which orders by UTF-16 code units and is case-sensitive: "A" against
	 * "B" gives -1, and "Z" sorts before "a". Entries with equal sortLetters compare as 0, so a
	 * TreeSet built on this order keeps only the first of them.
	 */
	@Override
	public int compareTo(TokenUserEntity another) {
		return this.sortLetters.compareTo(another.getSortLetters());
	}
    
    

}
