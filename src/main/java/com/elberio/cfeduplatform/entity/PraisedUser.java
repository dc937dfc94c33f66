/*
 * Bundles a record's String fields with a nested Userinfo object that holds display data (pic,
 * uname, vfpic, vftitle, gfpic). The outer bean stores only a reference to the Userinfo it is
 * given, so changes made through either reference are seen by both.
 */
package com.elberio.cfeduplatform.entity;

/**
 * 点赞用户类
 * 
 */
public class PraisedUser {

    private String content;
    private String puid;
    private String instime;
    private String weibo_id;
    private String parcont; // 微博主文
    /**
     * Null until setUserinfo is called, so readers must check it before calling its getters.
     */
    private Userinfo userinfo;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getInstime() {
        return instime;
    }

    public void setInstime(String instime) {
        this.instime = instime;
    }

    public String getWeibo_id() {
        return weibo_id;
    }

    public void setWeibo_id(String weibo_id) {
        this.weibo_id = weibo_id;
    }

    public String getParcont() {
        return parcont;
    }

    public void setParcont(String parcont) {
        this.parcont = parcont;
    }

    public Userinfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(Userinfo userinfo) {
        this.userinfo = userinfo;
    }

    /**
     * Non-static inner class: each instance needs an enclosing PraisedUser, is created as
     * outer.new Userinfo(), and keeps a hidden reference to that outer object.
     */
    public class Userinfo{
        private String pic;
        private String uname;
        private String vfpic;
        private String vftitle;
        private String gfpic;

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getUname() {
            return uname;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public String getVfpic() {
            return vfpic;
        }

        public void setVfpic(String vfpic) {
            this.vfpic = vfpic;
        }

        public String getVftitle() {
            return vftitle;
        }

        public void setVftitle(String vftitle) {
            this.vftitle = vftitle;
        }

        public String getGfpic() {
            return gfpic;
        }

        public void setGfpic(String gfpic) {
            this.gfpic = gfpic;
        }
    }
}
