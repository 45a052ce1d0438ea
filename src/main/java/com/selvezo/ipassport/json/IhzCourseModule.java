/*
 * Serializable description of a course module and its exam setup. For each question kind it holds
 * a count and a total score, along with the pass mark, exam length, flag ints and a question type.
 * It nests a list of IhzCourseList entries as the module's course content. Many fields are
 * declared after their accessors, which Java allows because members are visible across the whole
 * class. Every method only reads or writes one field.
 */
package com.selvezo.ipassport.json;

import java.io.Serializable;
import java.util.List;

public class IhzCourseModule implements Serializable{


	private static final long serialVersionUID = 1L;

	/**单选的数量**/
	private int singleNum;
    /**多选的数量**/
	private int multipleNum;
	/**判断题的数量**/
	private int judgeNum;
	/**单选题的总分数**/
	private double singleScore;
	/**多选题的总分数**/
	private double multipleScore;
	/**判断题的总分数**/
	private double judgeScore;
    /**
     * The question type is held by reference, and setQuestionType does not copy it, so later
     * changes to the passed object show through here.
     */
    private IhzQuestionType questionType;
	/**
	 * The underscore is kept in both the field and its accessors, so the bean property name is
	 * medal_url rather than a camel-case form.
	 */
	private String medal_url;
	/**
	 * Returns the passedScore field declared further down. It is a double here while IhzCourseList
	 * uses BigDecimal, so converting between the two can lose exactness.
	 */
	public double getPassedScore() {
		return passedScore;
	}
	public int getSingleNum() {
		return singleNum;
	}
	public void setSingleNum(int singleNum) {
		this.singleNum = singleNum;
	}
	public int getMultipleNum() {
		return multipleNum;
	}
	public void setMultipleNum(int multipleNum) {
		this.multipleNum = multipleNum;
	}
	public int getJudgeNum() {
		return judgeNum;
	}
	public void setJudgeNum(int judgeNum) {
		this.judgeNum = judgeNum;
	}
	/**
	 * All counts and scores are primitives, so a module whose data omits them reads as 0 rather
	 * than null, and an absent value cannot be told apart from a real zero.
	 */
	public double getSingleScore() {
		return singleScore;
	}
	public void setSingleScore(double singleScore) {
		this.singleScore = singleScore;
	}
	public double getMultipleScore() {
		return multipleScore;
	}
	public void setMultipleScore(double multipleScore) {
		this.multipleScore = multipleScore;
	}
	public double getJudgeScore() {
		return judgeScore;
	}
	public void setJudgeScore(double judgeScore) {
		this.judgeScore = judgeScore;
	}
	public int getUploadFlag() {
		return uploadFlag;
	}
	public void setUploadFlag(int uploadFlag) {
		this.uploadFlag = uploadFlag;
	}
	public int getConfigureFlag() {
		return configureFlag;
	}
	public void setConfigureFlag(int configureFlag) {
		this.configureFlag = configureFlag;
	}
	public int getExamLong() {
		return examLong;
	}
	public void setExamLong(int examLong) {
		this.examLong = examLong;
	}
	public IhzQuestionType getQuestionType() {
		return questionType;
	}
	public void setQuestionType(IhzQuestionType questionType) {
		this.questionType = questionType;
	}
	public String getMedal_url() {
		return medal_url;
	}
	public void setMedal_url(String medal_url) {
		this.medal_url = medal_url;
	}
	public void setPassedScore(double passedScore) {
		this.passedScore = passedScore;
	}
	/**
	 * score and passedScore are separate fields, and nothing in this class compares them or
	 * decides a pass.
	 */
	public double getScore() {
		return score;
	}
	public void setScore(double score) {
		this.score = score;
	}
    private int uploadFlag;
    private int configureFlag;
    /**
     * 考试时长
     */
    private int examLong;

	/**
	 * The id and category are plain ints, so an unset value reads as 0.
	 */
	private int id;

    private String courseModuleName;

    private int courseCategory;

    private int invalidFlag;
    private String creationTime;

    private String lastModified;
    private double score;

    private int csn;

    /**
     * examTime is kept as an unparsed string, so no date format is enforced here.
     */
    private String examTime;
    private int examFlag;
    public int getShortAnswerNum() {
		return shortAnswerNum;
	}

	public void setShortAnswerNum(int shortAnswerNum) {
		this.shortAnswerNum = shortAnswerNum;
	}

	public int getExerciseNum() {
		return exerciseNum;
	}

	public void setExerciseNum(int exerciseNum) {
		this.exerciseNum = exerciseNum;
	}

	public double getShortAnswerScore() {
		return shortAnswerScore;
	}

	public void setShortAnswerScore(double shortAnswerScore) {
		this.shortAnswerScore = shortAnswerScore;
	}

	public double getExerciseScore() {
		return exerciseScore;
	}

	public void setExerciseScore(double exerciseScore) {
		this.exerciseScore = exerciseScore;
	}

	public int getGiveScoreFlag() {
		return giveScoreFlag;
	}

	public void setGiveScoreFlag(int giveScoreFlag) {
		this.giveScoreFlag = giveScoreFlag;
	}

	/**
	 * The content list is held by reference. getCourseContentList returns that same list, so edits
	 * made through it change this module, and it is null until set.
	 */
	private List<IhzCourseList> courseContentList;
    /**是否有奖牌*/
	private   int         medalFlag;
	private   double      passedScore;
    private   int         shortAnswerNum;
    private   int         exerciseNum;
    private   double      shortAnswerScore;
    private   double      exerciseScore;
    private   int         giveScoreFlag;

    /**
     * These flags are ints, not booleans, so any value, not only 0 or 1, is stored unchanged.
     */
    private int openQuestionFlag;
    private int openVideoFlag;
    private int count;//查看下载次数
    public int getId() {
        return this.id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getCourseModuleName() {
        return this.courseModuleName;
    }

    public void setCourseModuleName(String value) {
        this.courseModuleName = value;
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


	public List<IhzCourseList> getCourseContentList() {
		return courseContentList;
	}


	public void setCourseContentList(List<IhzCourseList> courseContentList) {
		this.courseContentList = courseContentList;
	}


	public int getMedalFlag() {
		return medalFlag;
	}


	public void setMedalFlag(int medalFlag) {
		this.medalFlag = medalFlag;
	}


	public String getExamTime() {
		return examTime;
	}


	public void setExamTime(String examTime) {
		this.examTime = examTime;
	}


	public int getOpenQuestionFlag() {
		return openQuestionFlag;
	}


	public void setOpenQuestionFlag(int openQuestionFlag) {
		this.openQuestionFlag = openQuestionFlag;
	}


	public int getOpenVideoFlag() {
		return openVideoFlag;
	}


	public void setOpenVideoFlag(int openVideoFlag) {
		this.openVideoFlag = openVideoFlag;
	}
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getExamFlag() {
		return examFlag;
	}

	public void setExamFlag(int examFlag) {
		this.examFlag = examFlag;
	}


}
