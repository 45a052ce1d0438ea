package com.alibaba.sdk.android.oss.internal;

/**
 * Stand-in for the OSS SDK's handle on a running request (the SDK is not available here). The app
 * ignores the handle that asyncPutObject returns, so it only holds the upload's thread.
 */
public class OSSAsyncTask {
    private Thread thread;

    public OSSAsyncTask(Thread thread) {
        this.thread = thread;
    }
}
