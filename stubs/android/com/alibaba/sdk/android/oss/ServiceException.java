package com.alibaba.sdk.android.oss;

/**
 * Stand-in for the OSS SDK's server-side error (the SDK is not available here). The app only
 * names the type in its failure callbacks; the local stand-in never raises it, and passes null.
 */
public class ServiceException extends Exception {
}
