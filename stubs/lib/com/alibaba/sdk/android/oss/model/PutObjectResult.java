// Stand-in for the Alibaba Cloud OSS Android SDK's PutObjectResult: the stored object's ETag.
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
    private final String eTag;

    public PutObjectResult(String eTag) {
        this.eTag = eTag;
    }

    public String getETag() {
        return eTag;
    }
}
