// Stand-in for the OpenIM SDK's IWxCallback: the outcome of an IM call.
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {

    void onSuccess(Object... result);

    void onProgress(int progress);

    void onError(int code, String info);
}
