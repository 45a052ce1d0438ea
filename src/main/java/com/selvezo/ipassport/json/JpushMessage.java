/*
 * Serializable holder for one user message row, with no logic: each field is only set and read
 * through its getter and setter, status and type are bare int codes, and both times are kept as
 * strings. The class comment lists the codes, and nothing here rejects other values.
 */
package com.selvezo.ipassport.json;

import java.io.Serializable;

/**
 * A message to the user: messageType 0 passport, 1 feedback, 2 test result; messageStatus 0 unread, 1 read.
 */
public class JpushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int appId;
    private int userId;
    private int pid;
    /**
     * Marking a message read means setting this to 1 on the object; nothing in this class tells
     * the server.
     */
    private int messageStatus;
    /**
     * Selects the kind of message; since any int is accepted, a screen that branches on it should
     * also handle values outside 0 to 2.
     */
    private int messageType;
    private int sender;
    private int recipient;
    /**
     * If it is parsed with DataUtils.toDate, it must follow yyyy-MM-dd HH:mm:ss, or that method
     * returns null.
     */
    private String creationTime;
    /**
     * Also plain text; no ordering between it and creationTime is checked.
     */
    private String lastModified;
    private String messageTitle;
    private String messageContent;
    private String replyAdvice;
    /**
     * A String, unlike the int codes above, so compare it with equals rather than ==.
     */
    private String adviceType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getSender() {
        return sender;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }

    public int getRecipient() {
        return recipient;
    }

    public void setRecipient(int recipient) {
        this.recipient = recipient;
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

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getReplyAdvice() {
        return replyAdvice;
    }

    public void setReplyAdvice(String replyAdvice) {
        this.replyAdvice = replyAdvice;
    }

    public String getAdviceType() {
        return adviceType;
    }

    public void setAdviceType(String adviceType) {
        this.adviceType = adviceType;
    }
}
