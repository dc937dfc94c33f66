/*
 * Holds a pair of String values, xuanzhe and daan, with plain accessors and nothing else.
 */
package com.elberio.cfeduplatform.entity;

public class CouseExamXuanxiangEntity {
private String xuanzhe;
private String daan;
public String getDaan() {
	return daan;
}
public void setDaan(String daan) {
	this.daan = daan;
}
public String getXuanzhe() {
	return xuanzhe;
}
public void setXuanzhe(String xuanzhe) {
	this.xuanzhe = xuanzhe;
}

}
