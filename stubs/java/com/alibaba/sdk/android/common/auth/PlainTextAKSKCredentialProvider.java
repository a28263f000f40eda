/*
 * Stand-in for the Aliyun MNS Android SDK (com.alibaba.sdk.android.mns), which no registry serves:
 * holds the access key pair that MNSClient sends with each request.
 */
package com.alibaba.sdk.android.common.auth;

public class PlainTextAKSKCredentialProvider {
    private final String accessKeyId;
    private final String accessKeySecret;

    public PlainTextAKSKCredentialProvider(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }
}
