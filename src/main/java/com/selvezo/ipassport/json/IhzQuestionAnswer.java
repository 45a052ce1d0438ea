/*
 * Serializable record of one question and its answer data. It holds the correct answer, the answer
 * content, typed input, option text both as one string and as a list, and the IhzQuestionBank
 * entries tied to its question type. Each method only reads or writes a field. The user and module
 * ids carry both int and Integer setters.
 */
package com.selvezo.ipassport.json;

import java.io.Serializable;
import java.util.List;

public class IhzQuestionAnswer implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The answerOptions list and the single option string are separate fields, and nothing here
	 * keeps them in step.
	 */
	private List<String> answerOptions;

	public List<String> getAnswerOptions() {
		return answerOptions;
	}

	public void setAnswerOptions(List<String> answerOptions) {
		this.answerOptions = answerOptions;
	}
	private int id;

	private int questionTypeId;

	private int userId;

	private int moudleId;

	/**
	 * The accessors keep the underscore name, so the property appears as creation_time, while
	 * lastModified uses camel case.
	 */
	private String creation_time;

	private String lastModified;

	private String rightAnswer;
	private String answerContent;
	private int csn;

	private String option;
	private int flag;//考试答题是否正便用于末命中
	private int type;//题目类型（1选择题 2简答题 3多选题 4是非题）
	private String inputStr;//简答题输有答案
	private String name;//简答题目录名称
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

	/**
	 * userId and moudleId each have an int setter and an Integer setter that write the same int
	 * field. Passing null to an Integer overload throws a NullPointerException when it is unboxed.
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setMoudleId(int moudleId) {
		this.moudleId = moudleId;
	}

	public String getCreation_time() {
		return creation_time;
	}

	public void setCreation_time(String creation_time) {
		this.creation_time = creation_time;
	}

	public String getLastModified() {
		return this.lastModified;
	}

	public void setLastModified(String value) {
		this.lastModified = value;
	}

	public String getRightAnswer() {
		return this.rightAnswer;
	}

	public void setRightAnswer(String value) {
		this.rightAnswer = value;
	}

	public int getCsn() {
		return this.csn;
	}

	public void setCsn(int value) {
		this.csn = value;
	}

	public String getOption() {
		return this.option;
	}

	public void setOption(String value) {
		this.option = value;
	}

	/**
	 * The getter returns Integer although the field is an int, so autoboxing means it never
	 * returns null; an unset id comes back as 0.
	 */
	public Integer getMoudleId() {
		return moudleId;
	}

	public void setMoudleId(Integer value) {
		this.moudleId = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer value) {
		this.userId = value;
	}

	private IhzQuestionType questionType;

	/**
	 * The bank list is held by reference and stays null until set, so callers must check it before
	 * iterating.
	 */
	private List<IhzQuestionBank> questionBank;

	public IhzQuestionType getQuestionType() {
		return questionType;
	}


	public void setQuestionType(IhzQuestionType questionType) {
		this.questionType = questionType;
	}


	public List<IhzQuestionBank> getQuestionBank() {
		return questionBank;
	}


	public void setQuestionBank(List<IhzQuestionBank> questionBank) {
		this.questionBank = questionBank;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getInputStr() {
		return inputStr;
	}

	public void setInputStr(String inputStr) {
		this.inputStr = inputStr;
	}

}
