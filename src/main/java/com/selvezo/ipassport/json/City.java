/*
 * Serializable holder for one city row, the middle level between a province and its areas; it
 * points upward by both the numeric provinceId and the text provinceCode, which nothing here keeps
 * consistent.
 */
package com.selvezo.ipassport.json;

import java.io.Serializable;

/**
 * A city of the region picker, linked to its province by provinceId.
 */
public class City implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The value that an Area's cityId holds for the areas in this city.
     */
    private int id;
    private int provinceId;
    private String code;
    private String name;
    private String provinceCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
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

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }
}
