package com.alibaba.sdk.android.oss.common;

import android.util.Log;

/**
 * Stand-in for the OSS SDK's logger (the SDK is not available here). It keeps only the members the
 * app calls: debug messages go to logcat once enableLog has been called.
 */
public class OSSLog {
    private static final String TAG = "OSS";
    private static boolean enableLog;

    public static void enableLog() {
        enableLog = true;
    }

    public static void logDebug(String tag, String msg) {
        if (enableLog) {
            Log.d(TAG, "[" + tag + "] " + msg);
        }
    }
}
