/*
 * Serializable holder for a worker's first and last name plus a display format code; the parts are
 * stored separately and no full name is built here.
 */
package com.selvezo.ipassport.json;

import java.io.Serializable;

/**
 * A care worker's name as SeniorInfo shows it.
 */
public class WorkerInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String firstName;
    private String lastName;
    /**
     * An int whose values are not defined in this class; nothing here uses it to order or join the
     * names.
     */
    private int displayFormat;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getDisplayFormat() {
        return displayFormat;
    }

    public void setDisplayFormat(int displayFormat) {
        this.displayFormat = displayFormat;
    }
}
