/*
 * Combines a score record received as Strings with client-side display state: a numeric realValue,
 * an isTotal marker, a selection flag and the Android View bound to the record. The String fields
 * pass through unchanged, and nothing converts between them and realValue, so code that shows a
 * score must parse it and set it explicitly. toString reports only the identity and core score
 * fields.
 */
package com.elberio.cfeduplatform.entity;

import android.view.View;

import java.io.Serializable;

public class RealdEntity implements Serializable {

    private static final long serialVersionUID = 1543152841133542480L;

    private String realdscore;
    private String id;
    private String vid;
    private String pid;
    private String names;
    private String score;
    private String resscore;
    private String fallscore;
    private String updtime;

    private String teacherscore;// 教师评价分
    private String selfscore;// 学生自评分
    private String teamrscore;// 团队互评分
    
    

	private String teacher;// 真棒得分
	private String oneself;//贡献分
	private String student;//成果分
	
	
	
	/**
	 * Float form of a score, separate from every String score field. It defaults to 0, so a record
	 * that was never parsed reads as zero instead of failing.
	 */
	private float realValue = 0;
	
	/**
	 * Defaults to false; the accessors follow the boolean bean pattern isTotal and setTotal.
	 */
	private boolean isTotal = false;
	
	/**
	 * Holds a reference to a View, not a copy, so the View stays reachable for as long as the
	 * record is held.
	 */
	private View view;

	
	/**
	 * Selection flag, false on creation, accessed through isXuanZhong and setXuanZhong.
	 */
	private boolean isXuanZhong = false;
	

    public boolean isXuanZhong() {
		return isXuanZhong;
	}

	public void setXuanZhong(boolean isXuanZhong) {
		this.isXuanZhong = isXuanZhong;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public float getRealValue() {
		return realValue;
	}

	public void setRealValue(float realValue) {
		this.realValue = realValue;
	}

	public boolean isTotal() {
		return isTotal;
	}

	public void setTotal(boolean isTotal) {
		this.isTotal = isTotal;
	}

	/**
	 * Static accessor for the stream version constant; it does not depend on any instance.
	 */
	public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getRealdscore() {
        return realdscore;
    }

    public void setRealdscore(String realdscore) {
        this.realdscore = realdscore;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getResscore() {
        return resscore;
    }

    public void setResscore(String resscore) {
        this.resscore = resscore;
    }

    public String getFallscore() {
        return fallscore;
    }

    public void setFallscore(String fallscore) {
        this.fallscore = fallscore;
    }

    public String getUpdtime() {
        return updtime;
    }

    public void setUpdtime(String updtime) {
        this.updtime = updtime;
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

	

	public String getXscore() {
		return xscore;
	}

	public void setXscore(String xscore) {
		this.xscore = xscore;
	}

	/**
	 * Declared after its accessors, which has no effect on behaviour; like the other scores it is
	 * held as text.
	 */
	private String xscore;

	/**
	 * Prints only id through updtime, so realdscore, xscore, the score groups and the UI state
	 * never appear in this output.
	 */
	@Override
    public String toString() {
        return "RealdEntity [id=" + id + ", vid=" + vid + ", pid=" + pid
                + ", names=" + names + ", score=" + score + ", resscore="
                + resscore + ", fallscore=" + fallscore + ", updtime=" + updtime
                + "]";
    }

}
