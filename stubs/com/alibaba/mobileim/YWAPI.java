// Stand-in for the OpenIM SDK's YWAPI: the entry point. There is no IM server, so the process has
// a single YWIMKit, whatever user id and app key it is asked for (nulls included).
package com.alibaba.mobileim;

import android.app.Application;

public class YWAPI {

    private static YWIMKit imKit;

    public static void init(Application application, String appKey) {
        YWChannel.application = application;
    }

    public static void enableSDKLogOutput(boolean enable) {
        // This stand-in logs nothing.
    }

    public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
        if (imKit == null) {
            imKit = new YWIMKit(appKey);
        }
        return imKit;
    }

    public static YWIMKit getIMKitInstance() {
        return getIMKitInstance(null, null);
    }
}
