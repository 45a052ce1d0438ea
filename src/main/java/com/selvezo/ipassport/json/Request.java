package com.selvezo.ipassport.json;

import java.util.HashMap;
import java.util.Map;

/**
 * The payload of an icare/ihome call, sent as Gson JSON: {"parameters":{...}}.
 */
public class Request {
    private Map<String, Object> parameters = new HashMap<>();

    public void setParameter(String key, Object value) {
        parameters.put(key, value);
    }
}
