// Stand-in for the Alibaba cloud push SDK's CommonCallback: the result of a push service call.
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess();

    void onFailed(String errorCode, String errorMessage);
}
