/*
 * Serializable record for one course entry in a module's list. It holds id, name, category and
 * flag ints, unparsed timestamp strings and a pass mark kept as BigDecimal. IhzCourseModule keeps
 * a list of these as its course content.
 */
package com.selvezo.ipassport.json;

import java.io.Serializable;
import java.math.BigDecimal;

public class IhzCourseList implements Serializable{

	/**
	 * With the version fixed at 1L, Java serialization still reads streams written before fields
	 * were added or removed; any missing fields take their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private int id;

    private String courseContentName;

    private int courseCategory;
    private int medalFlag;

    private int invalidFlag;
    /**
     * Timestamps are stored as raw strings, and no format is checked or parsed here.
     */
    private String creationTime;

    private String lastModified;


    private BigDecimal passedScore;
    private int csn;

    public int getId() {
        return this.id;
    }

    public void setId(int value) {
        this.id = value;
    }

    /**
     * The module-name accessors read and write the courseContentName field, so accessor-based code
     * sees the value as courseModuleName while field-based code sees it as courseContentName.
     */
    public String getCourseModuleName() {
        return this.courseContentName;
    }

    public void setCourseModuleName(String value) {
        this.courseContentName = value;
    }

    public int getCourseCategory() {
        return this.courseCategory;
    }

    public void setCourseCategory(int value) {
        this.courseCategory = value;
    }


	public int getInvalidFlag() {
		return invalidFlag;
	}


	public void setInvalidFlag(int invalidFlag) {
		this.invalidFlag = invalidFlag;
	}


	public String getCreationTime() {
		return creationTime;
	}


	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}


	public String getLastModified() {
		return lastModified;
	}


	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}


	public int getCsn() {
		return csn;
	}


	public void setCsn(int csn) {
		this.csn = csn;
	}


	/**
	 * The pass mark is a BigDecimal here but a double in IhzCourseModule, so copying it across
	 * needs an explicit conversion.
	 */
	public BigDecimal getPassedScore() {
		return passedScore;
	}


	public void setPassedScore(BigDecimal passedScore) {
		this.passedScore = passedScore;
	}


	public int getMedalFlag() {
		return medalFlag;
	}


	public void setMedalFlag(int medalFlag) {
		this.medalFlag = medalFlag;
	}


	    
}
