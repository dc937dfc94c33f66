/*
 * Carries a response's status and message together with two lists held as raw String payloads
 * (newlist, tuilist), which callers must parse themselves. The class only stores and returns these
 * four values, and toString prints all of them. The serialVersionUID is fixed at 1, so the stream
 * version does not change when members change.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class Tiopiclist implements Serializable {

    private static final long serialVersionUID = 1L;
    private String message;
    private String status;
    private String newlist;
    private String tuilist;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setNewlist(String newlist) {
        this.newlist = newlist;
    }

    public void setTuilist(String tuilist) {
        this.tuilist = tuilist;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getNewlist() {
        return newlist;
    }

    public String getTuilist() {
        return tuilist;
    }

    @Override
    public String toString() {
        return "Tiopiclist [message=" + message + ", status=" + status
                + ", newlist=" + newlist + ", tuilist=" + tuilist + "]";
    }
}
