/*
 * Wraps one OSS upload. The constructor stores the client through Base's setOss, along with the
 * target bucket and key and the source path. asyncPutObjectFromLocalFile then builds a
 * PutObjectRequest, hooks a progress listener onto it and starts the asynchronous put. Every
 * progress, success and failure event is forwarded unchanged to the one ProgressCallback.
 */
package com.selvezo.ipassport.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * Uploads one local file to bucket/objectKey. The callbacks arrive on the OSS client's threads.
 */
public class PutObject extends Base {
    private String bucket;
    private String objectKey;
    private String uploadFilePath;

    public PutObject(OSS oss, String bucket, String objectKey, String uploadFilePath) {
        // Has to happen before the upload call, which uses the inherited oss field.
        setOss(oss);
        this.bucket = bucket;
        this.objectKey = objectKey;
        this.uploadFilePath = uploadFilePath;
    }

    /**
     * Starts the upload and passes its progress, success or failure on to callback.
     */
    public OSSAsyncTask asyncPutObjectFromLocalFile(final ProgressCallback<PutObjectRequest, PutObjectResult> callback) {
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, uploadFilePath);
        // Attached before the request is handed to the client, so progress from the very first
        // bytes reaches the callback.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                callback.onProgress(request, currentSize, totalSize);
            }
        });
        // Returns at once with the running task, which callers can keep; the outcome arrives later
        // through callback, never as a return value.
        return oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                callback.onSuccess(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                callback.onFailure(request, clientException, serviceException);
            }
        });
    }
}
