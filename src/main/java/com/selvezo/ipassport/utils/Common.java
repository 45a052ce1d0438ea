/*
 * Shared constants: the UTF-8 charset name, the JSON content type, request parameter keys and four
 * date formatters.
 */
package com.selvezo.ipassport.utils;

public interface Common {

    String UTF_8 = "UTF-8";

    /**
     * Interface fields are implicitly public static final, so each formatter below is built once
     * per pattern and shared by every class that uses it.
     */
    ThreadSafeDateFormat FORMAT_DAY_OF_MONTH = new ThreadSafeDateFormat("yyyy-MM-dd");

    ThreadSafeDateFormat FORMAT_DAY_TIME = new ThreadSafeDateFormat("MM-dd HH:mm");

    ThreadSafeDateFormat FORMAT_DAY = new ThreadSafeDateFormat("MM-dd");

    ThreadSafeDateFormat FORMAT_TIME = new ThreadSafeDateFormat("HH:mm");

    String CONTENT_TYPE_JSON = "application/json";

    /**
     * The quoted strings are the actual parameter keys; the constant names only label them.
     */
    String PARAM_COMMAND = "cmd";

    String PARAM_DATA = "data";

    String PARAM_DEVICE_ID = "udid";

    String PARAM_DEVICE_TYPE = "type";

    String PARAM_APP_VERSION = "app_version";

    String PARAM_OS_VERSION = "os_version";

    String PARAM_EMAIL = "email";

    String PARAM_PASSWD = "pwd";

    String PARAM_TICKET = "ticket";
    
    String PARAM_USER_NAME = "user_name";

    String PARAM_LOGIN_AS = "login_as";

    String PARAM_PAYLOAD = "payload";

    String PARAM_APP_NAME = "app_name";

    String PARAM_APP_TYPE = "app_type";

    String PARAM_CRASH = "crash";

    String PARAM_MODEL = "model";

    String PARAM_MANUFACTURER = "manufacturer";


}
