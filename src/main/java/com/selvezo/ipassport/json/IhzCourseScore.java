/*
 * Serializable holder linking a user id and a module id to one score, with no logic of its own.
 */
package com.selvezo.ipassport.json;

import java.io.Serializable;

/**
 * A user's score in a course module.
 */
public class IhzCourseScore implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    /**
     * Keep the spelling moudleId as it stands: the accessors follow it, and a mapper that matches
     * field or property names looks for this exact name.
     */
    private int moudleId;
    /**
     * A double, so fractional scores are kept.
     */
    private double score;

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

    public int getMoudleId() {
        return moudleId;
    }

    public void setMoudleId(int moudleId) {
        this.moudleId = moudleId;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
