// Stand-in for the OpenIM SDK's YWChannel: the application given to YWAPI.init, and the auto-login
// callback, which is kept but never called since this stand-in does no auto-login.
package com.alibaba.mobileim;

import android.content.Context;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class YWChannel {

    static Context application;

    private static IWxCallback autoLoginCallBack;

    public static Context getApplication() {
        return application;
    }

    public static void setAutoLoginCallBack(IWxCallback callback) {
        autoLoginCallBack = callback;
    }
}
