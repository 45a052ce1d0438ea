/*
 * Serializable holder for one passport application row, with no logic; the status is a bare int,
 * so nothing here stops values outside the three in the class comment.
 */
package com.selvezo.ipassport.json;

import java.io.Serializable;

/**
 * A passport application: passedStatus 0 pending, 1 passed, 2 failed.
 */
public class IhzApply implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int userId;
    private int addressId;
    /**
     * A three-way code, not a flag: compare it with 0, 1 and 2 rather than treating it as a
     * boolean.
     */
    private int passedStatus;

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

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public int getPassedStatus() {
        return passedStatus;
    }

    public void setPassedStatus(int passedStatus) {
        this.passedStatus = passedStatus;
    }
}
