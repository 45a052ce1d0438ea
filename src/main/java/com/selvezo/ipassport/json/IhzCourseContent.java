/*
 * Serializable data holder for one course content entry. It pairs the entry's id and parent module
 * id with a name, a video URL and flags. It has no logic beyond get/set pairs, and each setter
 * stores the value or reference exactly as given.
 */
package com.selvezo.ipassport.json;

import java.io.Serializable;

public class IhzCourseContent implements Serializable{
    private static final long serialVersionUID = 1L;

    private int id;

    private int courseModuleId;

    private String courseContentName;

    private String videoUrl;
    private int invalidFlag;
    /**
     * studyTime and seeFlag are boxed types, so unlike the int fields they stay null when never
     * set, and callers must check them before unboxing or a NullPointerException follows.
     */
    private Float studyTime;
    //1完成0未完成
    private Integer seeFlag;

    public int getId() {
        return this.id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public int getCourseModuleId() {
        return this.courseModuleId;
    }

    public void setCourseModuleId(int value) {
        this.courseModuleId = value;
    }

    public String getCourseContentName() {
        return this.courseContentName;
    }

    public void setCourseContentName(String value) {
        this.courseContentName = value;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public void setVideoUrl(String value) {
        this.videoUrl = value;
    }

	public int getInvalidFlag() {
		return invalidFlag;
	}

	public void setInvalidFlag(int invalidFlag) {
		this.invalidFlag = invalidFlag;
	}

	public Float getStudyTime() {
		return studyTime;
	}

	public void setStudyTime(Float studyTime) {
		this.studyTime = studyTime;
	}

	public Integer getSeeFlag() {
		return seeFlag;
	}

	public void setSeeFlag(Integer seeFlag) {
		this.seeFlag = seeFlag;
	}
    
}
