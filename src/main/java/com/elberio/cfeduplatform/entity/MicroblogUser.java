/*
 * Carries one microblog post record and its viewer-specific state as a serializable bean. Every
 * field is a String that starts as null, is filled through its setter and is read back through its
 * getter, with no validation or derived values. Flags such as isdel, Isfollow, iscollect and
 * isattention are stored as text like "0" or "1", so callers compare them as strings. Apart from
 * the accessors, the only behaviour is toString, which builds a one-line dump for logging.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class MicroblogUser implements Serializable {

    /**
     * Pinned stream version id: adding a field keeps older serialized instances readable, and the
     * new field reads back as null; removing or retyping a field can still make old data fail to
     * load.
     */
    private static final long serialVersionUID = -6561610255006573369L;
    /**
     * Post identifier held as text; compare ids with equals, because two equal ids read from
     * different places need not be the same String object.
     */
    private String weibo_id;
    private String uid;
    private String content;
    private String ctime;
    private String from;
    private String comment;
    private String transpond_id;
    private String transpond;
    private String type;
    private String type_data;
    private String from_data;
    private String from2;
    private String pic;
    private String uname;
    private String vfpic;
    private String vftitle;
    private String gfpic;
    private String ispraised;
    private String preised;
    /**
     * Test with "1".equals(getIsdel()) rather than parsing, which also copes with the field being
     * null when the source never set it.
     */
    private String isdel;//微博是否删除 0未删，1删除
    /**
     * The relation is kept as raw text; nothing here checks that it is one of the listed letters.
     */
    private String auid;//当前用户与微博主所持关系 t关注m收藏p呈现q权限

    /**
     * Independent of pic and tpic: setting one of these fields never changes the others.
     */
    private String picurl;//图片地址

    /**
     * From ttype through tvfpic, the fields reuse names such as type, type_data, pic, gfpic and
     * vfpic with a t prefix. Each is a separate value, and nothing here copies one group into the
     * other.
     */
    private String ttype;
    private String tconent;
    private String ttype_data;
    private String ttypepic;
    private String tname;
    private String tid;
    private String tfrom;
    private String ttime;
    private String tpic;
    private String tgfpic;
    private String tvfpic;
    /**
     * The field name is capitalised, so the setter's lowercase parameter does not shadow it, which
     * is why setIsfollow assigns without this. Nothing in the class ties this flag to the
     * t-prefixed fields, so callers must keep the two consistent.
     */
    private String Isfollow;//是否转发微博，0没有，1有

    /**
     * Media addresses are stored exactly as given, with no format checking.
     */
    private String videoimg;
    private String thumburl;
    private String tthumburl;

    /**
     * Topic data is text too, including topicnum, so any count must be parsed before arithmetic;
     * an unset value is null, not "0".
     */
    private String topic;
    private String topic_id;
    private String topicnum;
    private String topicname;
    /**
     * Like iscollect, isattention and reply_uid below, this field is left out of toString, so it
     * never shows in that log line.
     */
    private String tweibo_id;
    private String iscollect;//用户是否收藏，0未收藏，1收藏
    private String isattention;//是否关注0未关注，1关注
    private String reply_uid;//被回复者id
    
    public String getReply_uid() {
        return reply_uid;
    }

    public void setReply_uid(String reply_uid) {
        this.reply_uid = reply_uid;
    }

    public String getIscollect() {
        return iscollect;
    }

    public void setIscollect(String iscollect) {
        this.iscollect = iscollect;
    }

    public String getIsattention() {
        return isattention;
    }

    public void setIsattention(String isattention) {
        this.isattention = isattention;
    }

    public String getTweibo_id() {
        return tweibo_id;
    }

    public void setTweibo_id(String tweibo_id) {
        this.tweibo_id = tweibo_id;
    }

    public String getTpic() {
        return tpic;
    }

    public void setTpic(String tpic) {
        this.tpic = tpic;
    }

    public String getTfrom() {
        return tfrom;
    }

    public void setTfrom(String tfrom) {
        this.tfrom = tfrom;
    }

    public String getTtime() {
        return ttime;
    }

    public void setTtime(String ttime) {
        this.ttime = ttime;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getTopicname() {
        return topicname;
    }

    public void setTopicname(String topicname) {
        this.topicname = topicname;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getThumburl() {
        return thumburl;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public String getTthumburl() {
        return tthumburl;
    }

    public void setTthumburl(String tthumburl) {
        this.tthumburl = tthumburl;
    }

    public String getVideoimg() {
        return videoimg;
    }

    public void setVideoimg(String videoimg) {
        this.videoimg = videoimg;
    }

    public String getIsfollow() {
        return Isfollow;
    }

    public void setIsfollow(String isfollow) {
        Isfollow = isfollow;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getAuid() {
        return auid;
    }

    public void setAuid(String auid) {
        this.auid = auid;
    }

    public String getIsdel() {
        return isdel;
    }

    public void setIsdel(String isdel) {
        this.isdel = isdel;
    }

    public String getWeibo_id() {
        return weibo_id;
    }

    public void setWeibo_id(String weibo_id) {
        this.weibo_id = weibo_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTranspond_id() {
        return transpond_id;
    }

    public void setTranspond_id(String transpond_id) {
        this.transpond_id = transpond_id;
    }

    public String getTranspond() {
        return transpond;
    }

    public void setTranspond(String transpond) {
        this.transpond = transpond;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_data() {
        return type_data;
    }

    public void setType_data(String type_data) {
        this.type_data = type_data;
    }

    public String getFrom_data() {
        return from_data;
    }

    public void setFrom_data(String from_data) {
        this.from_data = from_data;
    }

    public String getFrom2() {
        return from2;
    }

    public void setFrom2(String from2) {
        this.from2 = from2;
    }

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

    public String getIspraised() {
        return ispraised;
    }

    public void setIspraised(String ispraised) {
        this.ispraised = ispraised;
    }

    public String getPreised() {
        return preised;
    }

    public void setPreised(String preised) {
        this.preised = preised;
    }

    public String getTtype() {
        return ttype;
    }

    public void setTtype(String ttype) {
        this.ttype = ttype;
    }

    public String getTconent() {
        return tconent;
    }

    public void setTconent(String tconent) {
        this.tconent = tconent;
    }

    public String getTtype_data() {
        return ttype_data;
    }

    public void setTtype_data(String ttype_data) {
        this.ttype_data = ttype_data;
    }

    public String getTtypepic() {
        return ttypepic;
    }

    public void setTtypepic(String ttypepic) {
        this.ttypepic = ttypepic;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getTgfpic() {
        return tgfpic;
    }

    public void setTgfpic(String tgfpic) {
        this.tgfpic = tgfpic;
    }

    public String getTvfpic() {
        return tvfpic;
    }

    public void setTvfpic(String tvfpic) {
        this.tvfpic = tvfpic;
    }

    public String getTopicnum() {
        return topicnum;
    }

    public void setTopicnum(String topicnum) {
        this.topicnum = topicnum;
    }

    /**
     * Concatenates fields in declaration order from weibo_id to topicname. String concatenation
     * turns a null field into the text null instead of throwing.
     */
    @Override
    public String toString() {
        return "MicroblogUser [weibo_id=" + weibo_id + ", uid=" + uid
                + ", content=" + content + ", ctime=" + ctime + ", from="
                + from + ", comment=" + comment + ", transpond_id="
                + transpond_id + ", transpond=" + transpond + ", type=" + type
                + ", type_data=" + type_data + ", from_data=" + from_data
                + ", from2=" + from2 + ", pic=" + pic + ", uname=" + uname
                + ", vfpic=" + vfpic + ", vftitle=" + vftitle + ", gfpic="
                + gfpic + ", ispraised=" + ispraised + ", preised=" + preised
                + ", isdel=" + isdel + ", auid=" + auid + ", picurl=" + picurl
                + ", ttype=" + ttype + ", tconent=" + tconent + ", ttype_data="
                + ttype_data + ", ttypepic=" + ttypepic + ", tname=" + tname
                + ", tid=" + tid + ", tfrom=" + tfrom + ", ttime=" + ttime
                + ", tpic=" + tpic + ", tgfpic=" + tgfpic + ", tvfpic="
                + tvfpic + ", Isfollow=" + Isfollow + ", videoimg=" + videoimg
                + ", thumburl=" + thumburl + ", tthumburl=" + tthumburl
                + ", topic=" + topic + ", topic_id=" + topic_id + ", topicnum="
                + topicnum + ", topicname=" + topicname + "]";
    }

}
