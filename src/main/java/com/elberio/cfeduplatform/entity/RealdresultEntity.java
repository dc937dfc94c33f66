/*
 * Serializable holder of seven String values for one result record: id, rid, types, score, uid,
 * uid2 and instime.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class RealdresultEntity implements Serializable {
	private static final long serialVersionUID = 3805404853373036133L;
	private String id;
	private String rid;
	private String types;
	/**
	 * score is text, so summing or comparing scores needs parsing and a guard for null or
	 * non-numeric values.
	 */
	private String score;
	/**
	 * uid and uid2 are separate fields set independently; nothing here ties one to the other.
	 */
	private String uid;
	private String uid2;
	private String instime;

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

}
