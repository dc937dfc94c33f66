/*
 * Holds a user's identity picture, label, title, name and related text as strings, set and read
 * through paired accessors with no logic between them; toString prints all six fields.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/** 
 * 用来存放用户职位
 */
public class UserJobEntity implements Serializable {


    /**
     * Fixed serialization version so stored or transferred instances stay readable while the field
     * set stays compatible.
     */
    private static final long serialVersionUID = 5102152718452995444L;
    /**
     *用户身份图片
     */
    private String pic;
    /**
     *身份标签
     */
    private String reason;
    /**
     * 职位
     */
    private String vftitle;
    private String uname;
    /**
     * Stored as one String; the class does not split or parse it into items.
     */
    private String list;
    /**
     * 用来存放VfPic
     */
    private String vfpic;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getVftitle() {
        return vftitle;
    }

    public void setVftitle(String vftitle) {
        this.vftitle = vftitle;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public String getVfpic() {
        return vfpic;
    }

    public void setVfpic(String vfpic) {
        this.vfpic = vfpic;
    }

    @Override
    public String toString() {
        return "UserJobEntity [pic=" + pic + ", reason=" + reason + ", vftitle=" + vftitle + ", uname=" + uname
                + ", list=" + list + ", vfpic=" + vfpic + "]";
    }

}
