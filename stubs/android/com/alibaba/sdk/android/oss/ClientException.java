package com.alibaba.sdk.android.oss;

/**
 * Stand-in for the OSS SDK's client-side error (the SDK is not available here). It keeps only what
 * the app uses: the type, and a constructor for the cause, an IO error of the stand-in's upload.
 */
public class ClientException extends Exception {

    public ClientException(Throwable cause) {
        super(cause);
    }
}
