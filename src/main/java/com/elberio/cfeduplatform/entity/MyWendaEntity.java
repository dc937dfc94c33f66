/*
 * Pairs one String with one boolean flag as a serializable value. The only constructor takes both,
 * so there is no no-argument constructor; either value can be changed later through its setter.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class MyWendaEntity implements Serializable {

    private static final long serialVersionUID = 1200287667783405663L;
    private String con;
    private boolean flag;

    public MyWendaEntity(String con, boolean flag) {
        super();
        this.con = con;
        this.flag = flag;
    }

    public String getCon() {
        return con;
    }

    public void setCon(String con) {
        this.con = con;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        return "MyWendaEntity [con=" + con + ", flag=" + flag + "]";
    }

}
