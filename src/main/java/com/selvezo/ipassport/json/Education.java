package com.selvezo.ipassport.json;

import java.io.Serializable;

/**
 * One education level; its position in the server's list, plus one, is the qualification code.
 */
public class Education implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
