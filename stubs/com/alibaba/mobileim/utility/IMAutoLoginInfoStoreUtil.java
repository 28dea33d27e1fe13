// Stand-in for the OpenIM SDK's IMAutoLoginInfoStoreUtil: the account of the last IM login of this
// process (null before any), kept after logout as the account to sign in again.
package com.alibaba.mobileim.utility;

public class IMAutoLoginInfoStoreUtil {

    private static String loginUserId;
    private static String appkey;

    public static void saveLoginInfo(String userId, String appKey) {
        loginUserId = userId;
        appkey = appKey;
    }

    public static String getLoginUserId() {
        return loginUserId;
    }

    public static String getAppkey() {
        return appkey;
    }
}
