/*
 * A serializable value holder with only getters and setters; nothing here checks or derives a
 * value, so whatever a caller sets is exactly what a resumed exam reads back.
 */
package com.selvezo.ipassport.json;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * An exam in progress, saved so that it can be resumed: the module id, the question index, the remaining time in ms, the questions and the answers so far.
 */
public class Answers implements Serializable {
    /**
     * A fixed identifier, so Java serialization checks saved copies against this value rather than
     * one it computes from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int index;
    private long startTime;
    private List<IhzQuestionType> questionsList;
    private HashMap<Integer, IhzQuestionAnswer> answerMaps;
    private HashMap<Integer, List<String>> imgUrlMap;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public List<IhzQuestionType> getQuestionsList() {
        return questionsList;
    }

    public void setQuestionsList(List<IhzQuestionType> questionsList) {
        this.questionsList = questionsList;
    }

    /**
     * Returns the stored map itself, not a copy, so edits made through it change this saved state.
     */
    public HashMap<Integer, IhzQuestionAnswer> getAnswerMaps() {
        return answerMaps;
    }

    public void setAnswerMaps(HashMap<Integer, IhzQuestionAnswer> answerMaps) {
        this.answerMaps = answerMaps;
    }

    public HashMap<Integer, List<String>> getImgUrlMap() {
        return imgUrlMap;
    }

    public void setImgUrlMap(HashMap<Integer, List<String>> imgUrlMap) {
        this.imgUrlMap = imgUrlMap;
    }
}
