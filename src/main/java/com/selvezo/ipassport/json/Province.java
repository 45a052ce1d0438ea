package com.selvezo.ipassport.json;

import java.io.Serializable;

/**
 * A province of the region picker, as the server lists it and InternalProvider keeps it.
 */
public class Province implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String code;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
