package com.alibaba.sdk.android.oss.callback;

/**
 * Stand-in for the OSS SDK's progress callback (the SDK is not available here). It keeps only the
 * member the app uses: bytes sent so far out of the total.
 */
public interface OSSProgressCallback<Request> {
    void onProgress(Request request, long currentSize, long totalSize);
}
