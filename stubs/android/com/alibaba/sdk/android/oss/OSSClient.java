package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Aliyun OSS client (the OSS SDK and its cloud service are not available here).
 * It keeps only the constructors and the member the app calls. Instead of sending the file to the
 * endpoint, an upload copies it to &lt;external files dir&gt;/oss/&lt;bucket&gt;/&lt;objectKey&gt;,
 * the object's place in a local bucket folder.
 */
public class OSSClient implements OSS {
    private static final int CHUNK_SIZE = 8 * 1024;

    private Context context;
    private String endpoint;
    private OSSCredentialProvider credentialProvider;
    private ClientConfiguration conf;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
        this(context, endpoint, credentialProvider, new ClientConfiguration());
    }

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider,
                     ClientConfiguration conf) {
        this.context = context.getApplicationContext();
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
        this.conf = conf;
    }

    /**
     * Copies the file on a thread of its own in chunks, reporting (bytes copied, file size) after
     * each chunk, then calls onSuccess; an IO error calls onFailure with a ClientException.
     */
    @Override
    public OSSAsyncTask asyncPutObject(final PutObjectRequest request,
                                       final OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    putObject(request);
                } catch (IOException e) {
                    OSSLog.logDebug("OSSClient", "put " + request.getObjectKey() + " failed: " + e);
                    if (completedCallback != null) {
                        completedCallback.onFailure(request, new ClientException(e), null);
                    }
                    return;
                }
                if (completedCallback != null) {
                    completedCallback.onSuccess(request, new PutObjectResult());
                }
            }
        });
        thread.start();
        return new OSSAsyncTask(thread);
    }

    private void putObject(PutObjectRequest request) throws IOException {
        File source = new File(request.getUploadFilePath());
        File target = new File(context.getExternalFilesDir(null),
                "oss" + File.separator + request.getBucketName() + File.separator + request.getObjectKey());
        File parent = target.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        long totalSize = source.length();
        long currentSize = 0;
        OSSProgressCallback<PutObjectRequest> progressCallback = request.getProgressCallback();
        FileInputStream in = new FileInputStream(source);
        try {
            FileOutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[CHUNK_SIZE];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    currentSize += len;
                    if (progressCallback != null) {
                        progressCallback.onProgress(request, currentSize, totalSize);
                    }
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        OSSLog.logDebug("OSSClient", "put " + source + " to " + target);
    }
}
