/*
 * Holds one question-type record as a plain mutable bean: identifiers, title and answer text,
 * per-kind counts and scores, int flags, timestamps and the list of IhzQuestionBank entries under
 * it. Every instance field is written and read through a paired accessor with no validation or
 * derived value, so an object carries only what its caller or filler puts in.
 */
package com.selvezo.ipassport.json;

import java.io.Serializable;
import java.util.List;

public class IhzQuestionType implements Serializable {
	/**
	 * Fixed at 1, so streams written before a compatible field change can still be read; changing
	 * the UID makes earlier streams unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Read through isHaveAnswer, the boolean bean form; it stays false until set.
	 */
	private boolean haveAnswer;
	/**
	 * Null until setQuestionBank is called; the setter keeps the caller's list reference and
	 * getQuestionBank returns that same list, so edits made through either side are shared.
	 */
	private List<IhzQuestionBank> questionBank;
	private int id;
	private int courseModuleId;
	private String examType;
	private String examTitle;
	private String rightAnswer;
	private int csn;
	/**
	 * Counts are ints and the matching scores below are doubles; nothing here ties a count to its
	 * score or rejects negative values.
	 */
	private int singleNum;
	private int multipleNum;
	private int judgeNum;
	/**
	 * Flags are plain ints with no range check, so any int is stored as given.
	 */
	private int uploadFlag;
	private int configureFlag;
	private int deleteFlag;
	/**
	 * The field is named creation_time but its accessors are getCreationTime and setCreationTime,
	 * so anything reading fields and anything reading bean properties sees different names.
	 */
	private String creation_time;
	private String lastModified;

	/**
	 * Scores default to 0.0 and counts to 0, which can't be told apart from an explicit zero.
	 */
	private double singleScore;
	private double multipleScore;
	private double judgeScore;
	private int exerciseNum;
	private double exerciseScore;
	private int shortAnswerNum;
	private double shortAnswerScore;

	public boolean isHaveAnswer() {
		return haveAnswer;
	}

	public void setHaveAnswer(boolean haveAnswer) {
		this.haveAnswer = haveAnswer;
	}

	public List<IhzQuestionBank> getQuestionBank() {
		return questionBank;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCourseModuleId() {
		return courseModuleId;
	}

	public void setCourseModuleId(int courseModuleId) {
		this.courseModuleId = courseModuleId;
	}

	public String getExamType() {
		return examType;
	}

	public void setExamType(String examType) {
		this.examType = examType;
	}

	public String getExamTitle() {
		return examTitle;
	}

	public void setExamTitle(String examTitle) {
		this.examTitle = examTitle;
	}

	public String getRightAnswer() {
		return rightAnswer;
	}

	public void setRightAnswer(String rightAnswer) {
		this.rightAnswer = rightAnswer;
	}

	public int getCsn() {
		return csn;
	}

	public void setCsn(int csn) {
		this.csn = csn;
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

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public String getCreationTime() {
		return creation_time;
	}

	public void setCreationTime(String creation_time) {
		this.creation_time = creation_time;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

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

	public void setQuestionBank(List<IhzQuestionBank> questionBank) {
		this.questionBank = questionBank;
	}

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
}
