// Stand-in for the Alibaba Cloud OSS Android SDK's OSSCredentialProvider: the keys a request is signed with.
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
    String getAccessKeyId();

    String getAccessKeySecret();

    String getSecurityToken();
}
