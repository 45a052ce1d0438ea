/*
 * Serializable holder for one district row, with no logic; it points to its city both by the
 * numeric cityId and by the text cityCode, and nothing here keeps the two in agreement.
 */
package com.selvezo.ipassport.json;

import java.io.Serializable;

/**
 * An area (district) of the region picker, linked to its city by cityId.
 */
public class Area implements Serializable {
    /**
     * A fixed identifier, so Java serialization checks saved copies against this value rather than
     * one computed from the class.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int cityId;
    private String code;
    private String name;
    private String cityCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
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

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
