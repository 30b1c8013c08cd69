// Stand-in for the Alibaba Cloud OSS Android SDK's OSSCompletedCallback. On failure one of the two
// exceptions is null: the client one when the service answered, the service one when it did not.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface OSSCompletedCallback<T1, T2> {
    void onSuccess(T1 request, T2 result);

    void onFailure(T1 request, ClientException clientException, ServiceException serviceException);
}
