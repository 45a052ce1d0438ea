package com.selvezo.ipassport.json;

import java.io.Serializable;
import java.util.List;

/**
 * A response whose data is a list of the user's messages. It is posted on the EventBus tagged with the caller's cmd; it
 * does not extend ResponseInfo, so the ResponseInfo subscribers do not receive it.
 */
public class ResponseInfoMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int code;
    private String cmd;
    private String msg;
    private List<JpushMessage> data;

    public ResponseInfoMessage(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<JpushMessage> getData() {
        return data;
    }

    public void setData(List<JpushMessage> data) {
        this.data = data;
    }
}
