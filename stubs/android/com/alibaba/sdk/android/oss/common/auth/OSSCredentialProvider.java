package com.alibaba.sdk.android.oss.common.auth;

/**
 * Stand-in for the OSS SDK's credential source type (the SDK is not available here). The app only
 * uses it as a type: the local stand-in OSSClient needs no credentials, so it declares no member.
 */
public interface OSSCredentialProvider {
}
