/*
 * Represents one entry in a test paper list: either a section heading, marked by isTotalTitle with
 * its totalTitle text, or a question with its text, option arrays, option ids, answer fields and
 * correct answer. The boolean isTotalTitle and the String totalTitle share the setter name
 * setTotalTitle, so Java picks the overload by argument type. Array fields are stored and returned
 * by reference, so changing an element of the array from getDaan1 changes the bean's own state
 * without any setter call.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class TextPaperBean implements Serializable {

    private static final long serialVersionUID = 3192255302093653175L;
    private String totalTitle;
    private String title;
    /**
     * shiti1, daan1 and xuanXiangId are separate arrays; nothing here checks that their lengths
     * match, so code that indexes them together must keep them aligned.
     */
    private String[] shiti1;
    private boolean[] daan1;
    private String shiti2;
    private String daan2;


    private int position;

    private boolean isTotalTitle;
    private boolean isDisplayKey;

    private boolean isBiDaTi;

    private String zhenZhengDaan;// 测试的正确答案

    /**
     * Defaults to 0, which matches none of the listed codes until setType is called.
     */
    private int type;// 1==单选 2==多选 3==填空 4==判断

    private String[] xuanXiangId;

    private String shitiId;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getZhenZhengDaan() {
        return zhenZhengDaan;
    }

    public void setZhenZhengDaan(String zhenZhengDaan) {
        this.zhenZhengDaan = zhenZhengDaan;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isTotalTitle() {
        return isTotalTitle;
    }

    /**
     * setTotalTitle(null) resolves to the String overload, because a boolean parameter cannot take
     * null.
     */
    public void setTotalTitle(boolean isTotalTitle) {
        this.isTotalTitle = isTotalTitle;
    }

    public String getTotalTitle() {
        return totalTitle;
    }

    public void setTotalTitle(String totalTitle) {
        this.totalTitle = totalTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isDisplayKey() {
        return isDisplayKey;
    }

    public void setDisplayKey(boolean isDisplayKey) {
        this.isDisplayKey = isDisplayKey;
    }

    public boolean[] getDaan1() {
        return daan1;
    }

    public void setDaan1(boolean[] daan1) {
        this.daan1 = daan1;
    }

    public String[] getShiti1() {
        return shiti1;
    }

    public void setShiti1(String[] shiti1) {
        this.shiti1 = shiti1;
    }

    public String getDaan2() {
        return daan2;
    }

    public void setDaan2(String daan2) {
        this.daan2 = daan2;
    }

    public String getShiti2() {
        return shiti2;
    }

    public void setShiti2(String shiti2) {
        this.shiti2 = shiti2;
    }

    public boolean isBiDaTi() {
        return isBiDaTi;
    }

    public void setBiDaTi(boolean isBiDaTi) {
        this.isBiDaTi = isBiDaTi;
    }

    public String getShitiId() {
        return shitiId;
    }

    public void setShitiId(String shitiId) {
        this.shitiId = shitiId;
    }

    public String[] getXuanXiangId() {
        return xuanXiangId;
    }

    public void setXuanXiangId(String[] xuanXiangId) {
        this.xuanXiangId = xuanXiangId;
    }

}
