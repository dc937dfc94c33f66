/*
 * Serializable result holder in which every field is a String, including the totals countexam and
 * countexamed and the fields fenshu and efen. The accessors store values unchanged, so a caller
 * must parse a count such as "12" with Integer.parseInt before doing arithmetic. A count that was
 * never set is null, not 0.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class ExamEntity implements Serializable {
	/**
	 * The UID is fixed, so objects serialized earlier still load after fields are added. Changing
	 * a field's type can still make them fail.
	 */
	private static final long serialVersionUID = 6466894963703833661L;
	private String status;
	private String message;

	private String list;// 返回的详情结构化字符串
	private String countexam;// 考试总数
	private String countexamed;// 考过总数
	private String credit;
	private String shitiarr;
	private String fenshu;
	private String efen;

	/**
	 * attachid is the only instance field that toString leaves out.
	 */
	private String attachid;
	private String e_display_cj;
	private String error;
	private String msg;
	private String rurl;

	public String getAttachid() {
		return attachid;
	}

	public void setAttachid(String attachid) {
		this.attachid = attachid;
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

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public String getCountexam() {
		return countexam;
	}

	public void setCountexam(String countexam) {
		this.countexam = countexam;
	}

	public String getCountexamed() {
		return countexamed;
	}

	public void setCountexamed(String countexamed) {
		this.countexamed = countexamed;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getShitiarr() {
		return shitiarr;
	}

	public void setShitiarr(String shitiarr) {
		this.shitiarr = shitiarr;
	}

	public String getFenshu() {
		return fenshu;
	}

	public void setFenshu(String fenshu) {
		this.fenshu = fenshu;
	}

	public String getEfen() {
		return efen;
	}

	public void setEfen(String efen) {
		this.efen = efen;
	}

	public String getE_display_cj() {
		return e_display_cj;
	}

	public void setE_display_cj(String e_display_cj) {
		this.e_display_cj = e_display_cj;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getRurl() {
		return rurl;
	}

	public void setRurl(String rurl) {
		this.rurl = rurl;
	}

	/**
	 * Static accessor that returns the fixed serialVersionUID constant; it has no link to any
	 * instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		// Builds the text in declaration order, skipping attachid. Null fields print as the word
		// null, because string concatenation converts them that way.
		return "ExamEntity [status=" + status + ", message=" + message + ", list=" + list + ", countexam="
				+ countexam + ", countexamed=" + countexamed + ", credit=" + credit + ", shitiarr=" + shitiarr
				+ ", fenshu=" + fenshu + ", efen=" + efen + ", e_display_cj=" + e_display_cj + ", error=" + error
				+ ", msg=" + msg + ", rurl=" + rurl + "]";
	}

}
