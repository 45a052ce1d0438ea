/*
 * Serializable holder for the user fields of a course list reply: id, nickname and an int flag,
 * with no logic.
 */
package com.selvezo.ipassport.json;

import java.io.Serializable;

/**
 * The user as course/list returns it; innerFlag 1 marks an enrolled (internal) student.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String nickName;
    /**
     * Compare it with 1 rather than treating any non-zero value as enrolled; the class comment
     * gives meaning only to 1.
     */
    private int innerFlag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getInnerFlag() {
        return innerFlag;
    }

    public void setInnerFlag(int innerFlag) {
        this.innerFlag = innerFlag;
    }
}
