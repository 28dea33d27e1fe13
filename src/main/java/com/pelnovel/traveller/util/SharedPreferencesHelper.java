/*
 * Stores the user's session data in two preference files. The main one holds free key-value
 * strings and the part name; a second one, named by adding a suffix, holds the logged-in flag and
 * the access token. readLoginStatus reports logged in only when that flag is set and the IM SDK's
 * login state also counts as logged in, so a stored token alone is not enough. clearAll logs out
 * of IM first, then wipes both files.
 */
package com.pelnovel.traveller.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.pelnovel.traveller.ui.im.ImLoginHelper;

public class SharedPreferencesHelper {
    private static final String PREFERENCES_NAME = "com_laohuyou_onroad";

    private static final String LOGIN_STATUS_PREFERENCES_NAME = PREFERENCES_NAME + "_login_status";

    private static final String HASE_LOGINED = "has_login";

    private static final String PART_NAME = "part_name";
    private static final String ACCESS_TOKEN = "access_token";

    public static void writeLoginPartName(Context context, String partName) {
        if (context != null && partName != null) {
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_APPEND);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(PART_NAME, partName);
            editor.commit();
        }
    }

    public static void writeSharedPreferences(Context context, String key, String value) {
        // A null context, key or value is silently ignored, so nothing is written or removed.
        if (context != null && key != null && value != null) {
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_APPEND);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Unlike the other readers this does not check the context for null; a missing key yields an
     * empty string.
     */
    public static String readSharedPreferences(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        return pref.getString(key, "");
    }

    /**
     * Writes use commit, which saves synchronously. A null access_token makes putString remove the
     * key, so getAccessToken then returns null.
     */
    public static void wirteLoginStatus(Context context, boolean isLoginned, String access_token) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(LOGIN_STATUS_PREFERENCES_NAME,
                    Context.MODE_APPEND);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(HASE_LOGINED, isLoginned);
            editor.putString(ACCESS_TOKEN, access_token);
            editor.commit();
        }
    }

    /**
     * Returns null for a null context, and an empty string when no part name was stored.
     */
    public static String readLoginPartName(Context context) {
        if (context == null) {
            return null;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        return pref.getString(PART_NAME, "");
    }

    public static boolean readLoginStatus(Context context) {
        boolean isLoginned = false;

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(LOGIN_STATUS_PREFERENCES_NAME,
                    Context.MODE_APPEND);
            boolean loginFlag = pref.getBoolean(HASE_LOGINED, false);

            YWIMKit imKit = ImLoginHelper.getInstance().getIMKit();

            // Falls back to the SDK's own kit instance when the helper holds none.
            if (imKit == null) {
                imKit = (YWIMKit) YWAPI.getIMKitInstance();
            }

            int isLogin = imKit.getIMCore().getLoginState().getValue();

            // login states 2 and 3 count as logged in to IM
            boolean isIMolginStatus = false;
            if (isLogin == 2 || isLogin == 3) {
                isIMolginStatus = true;
            }

            isLoginned = loginFlag && isIMolginStatus;
        }

        return isLoginned;
    }

    /**
     * 清除登录账号的所有数据
     */
    public static void clearAll(Context context) {
        if (context != null) {
            ImLoginHelper.getInstance().loginOut();

            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_APPEND);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            // apply writes to disk in the background but updates the in-memory values at once, so
            // reads right after clearAll already see empty files.
            editor.apply();

            // The login-status file is separate, so clearing the main file alone would leave the
            // flag and token behind.
            clearLoginStatus(context);
        }
    }

    public static void clearLoginStatus(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(LOGIN_STATUS_PREFERENCES_NAME,
                    Context.MODE_APPEND);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.apply();
        }
    }

    public static String getAccessToken(Context context) {
        String token = null;

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(LOGIN_STATUS_PREFERENCES_NAME,
                    Context.MODE_APPEND);
            // Null, not an empty string, when there is no context or no stored token.
            token = pref.getString(ACCESS_TOKEN, null);
        }

        return token;
    }
}
