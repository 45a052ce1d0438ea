package com.alibaba.sdk.android.oss.model;

/**
 * Stand-in for the OSS SDK's upload result (the SDK is not available here). The app only passes it
 * to its success callback and reads nothing from it, so it declares no member.
 */
public class PutObjectResult {
}
