package com.alibaba.sdk.android.oss.common.auth;

/**
 * Stand-in for the OSS SDK's provider that gets upload credentials from the app's auth server (the
 * SDK is not available here). It keeps only the constructor the app calls and holds the URL; the
 * local stand-in OSSClient needs no credentials, so the URL is not fetched.
 */
public class OSSAuthCredentialsProvider implements OSSCredentialProvider {
    private String authServerUrl;

    public OSSAuthCredentialsProvider(String authServerUrl) {
        this.authServerUrl = authServerUrl;
    }
}
