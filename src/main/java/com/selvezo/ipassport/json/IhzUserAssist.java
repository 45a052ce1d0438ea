/*
 * Serializable holder for the passport record issued to a user, keyed by userId; both the number
 * and the date stay plain strings.
 */
package com.selvezo.ipassport.json;

import java.io.Serializable;

/**
 * The issued passport: its ICCG number and the date it was first issued (yyyy-MM-dd HH:mm).
 */
public class IhzUserAssist implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private String iccg;
    /**
     * Kept as text and never parsed here; a caller that needs a time must parse it with the same
     * pattern itself.
     */
    private String firstDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getIccg() {
        return iccg;
    }

    public void setIccg(String iccg) {
        this.iccg = iccg;
    }

    public String getFirstDate() {
        return firstDate;
    }

    public void setFirstDate(String firstDate) {
        this.firstDate = firstDate;
    }
}
