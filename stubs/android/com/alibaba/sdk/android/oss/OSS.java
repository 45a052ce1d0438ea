package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * Stand-in for the Aliyun OSS client interface (the OSS SDK is not available here). It keeps only
 * the member the app calls: an asynchronous upload of a local file.
 */
public interface OSS {

    /**
     * Uploads request's file in the background, reporting progress through the request's progress
     * callback and the outcome through completedCallback.
     */
    OSSAsyncTask asyncPutObject(PutObjectRequest request,
                                OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback);
}
