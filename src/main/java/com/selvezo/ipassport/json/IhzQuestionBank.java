/*
 * Serializable entry of a question bank, linked to a question type by id. It keeps its option text
 * both as a single string and as a list, plus timestamps, csn and a delete flag. It has only
 * get/set pairs and no logic.
 */
package com.selvezo.ipassport.json;

import java.io.Serializable;
import java.util.List;

public class IhzQuestionBank implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * The examOptions list and the examOption string are independent fields, and setting one never
	 * updates the other.
	 */
	private List<String> examOptions;

	public List<String> getExamOptions() {
		return examOptions;
	}

	public void setExamOptions(List<String> examOptions) {
		this.examOptions = examOptions;
	}
	private int id;

    private int questionTypeId;

    private String examOption;
    private String creation_time;

    private String lastModified;

    private int csn;

    private int deleteFlag;

    public int getId() {
        return this.id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public int getQuestionTypeId() {
        return this.questionTypeId;
    }

    public void setQuestionTypeId(int value) {
        this.questionTypeId = value;
    }

    public String getExamOption() {
        return this.examOption;
    }

    public void setExamOption(String value) {
        this.examOption = value;
    }

    /**
     * The creation-time accessors read and write the creation_time field, so accessor-based and
     * field-based mapping use different names for it.
     */
    public String getCreationTime() {
        return this.creation_time;
    }

    public void setCreationTime(String value) {
        this.creation_time = value;
    }

    public String getLastModified() {
        return this.lastModified;
    }

    public void setLastModified(String value) {
        this.lastModified = value;
    }

    public int getCsn() {
        return this.csn;
    }

    public void setCsn(int value) {
        this.csn = value;
    }

    public int getDeleteFlag() {
        return this.deleteFlag;
    }

    /**
     * deleteFlag is an int that is stored as given, and nothing here filters on it.
     */
    public void setDeleteFlag(int value) {
        this.deleteFlag = value;
    }


}
