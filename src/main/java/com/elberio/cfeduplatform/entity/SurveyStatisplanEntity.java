/*
 * Carries one plan record as eleven String fields with getters and setters only, and no validation
 * or Serializable support. The times (instime, btime, etime) are stored as raw text, so ordering
 * them needs parsing or a fixed sortable format. Ids are text too and must be compared with
 * equals.
 */
package com.elberio.cfeduplatform.entity;

/**
 * id为关联的id projectinfo表中的id
 */
public class SurveyStatisplanEntity {

    private String id;
    private String sid;
    private String types;
    private String instime;
    private String insuid;
    private String btime;
    private String etime;
    /**
     * Stored as text; an unset value is null, which callers must handle separately from any
     * explicit value.
     */
    private String ifhide;
    private String jid;
    private String names;
    private String viewres;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public String getInstime() {
        return instime;
    }

    public void setInstime(String instime) {
        this.instime = instime;
    }

    public String getInsuid() {
        return insuid;
    }

    public void setInsuid(String insuid) {
        this.insuid = insuid;
    }

    public String getBtime() {
        return btime;
    }

    public void setBtime(String btime) {
        this.btime = btime;
    }

    public String getEtime() {
        return etime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public String getIfhide() {
        return ifhide;
    }

    public void setIfhide(String ifhide) {
        this.ifhide = ifhide;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public String getViewres() {
        return viewres;
    }

    public void setViewres(String viewres) {
        this.viewres = viewres;
    }
}
