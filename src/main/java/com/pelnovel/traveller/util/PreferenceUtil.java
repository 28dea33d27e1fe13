/*
 * Stores strings and login state in two preference files: a general one read and written by key,
 * and a login-status one holding a has_login flag and an access token. Login checks give false,
 * and the token gives null, when nothing is stored or the context is null. clearUserData wipes
 * both files and logs out of ImManager.
 */
package com.pelnovel.traveller.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnovel.traveller.ui.chat.ImManager;

public class PreferenceUtil {
	public static void saveString(Context context, String key, String value) {
		// Null context, key or value makes this a silent no-op, so a key cannot be erased by
		// saving null.
		if (context != null && key != null && value != null) {
			SharedPreferences pref = context.getSharedPreferences("com_laohuyou_onroad",
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(key, value);
			editor.apply();
		}
	}

	public static String getString(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences("com_laohuyou_onroad",
				Context.MODE_APPEND);
		// A missing key gives an empty string. This method has no null check, so a null context
		// throws.
		return pref.getString(key, "");
	}

	public static void saveLoginStatus(Context context, boolean isLogin, String accessToken){
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("com_laohuyou_onroad_login_status",
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("has_login", isLogin);
			// A null token passed to putString removes the key, so getAccessToken then returns
			// null. commit writes synchronously, unlike the apply calls elsewhere.
			editor.putString("access_token", accessToken);
			editor.commit();

		}
	}

	public static boolean isLoggedIn(Context context) {
		boolean isLoggedIn;
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("com_laohuyou_onroad_login_status",
					Context.MODE_APPEND);
			isLoggedIn = pref.getBoolean("has_login", false);
		} else {
			isLoggedIn = false;
		}
		return isLoggedIn;
	}

	/**
	 * This reads the same flag and default as isLoggedIn, so the two always return the same value.
	 */
	public static boolean isLoggedInStatus(Context context) {
		boolean isLoggedIn;
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("com_laohuyou_onroad_login_status",
					Context.MODE_APPEND);
			isLoggedIn = pref.getBoolean("has_login", false);
		} else {
			isLoggedIn = false;
		}
		return isLoggedIn;
	}

	public static void clearLoginStatus(Context context) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("com_laohuyou_onroad_login_status",
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.clear();
			editor.apply();
		}
	}
	public static String getAccessToken(Context context) {
		String accessToken = null;
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences("com_laohuyou_onroad_login_status",
					Context.MODE_APPEND);
			accessToken = pref.getString("access_token", null);
		}
		return accessToken;
	}

    public static void clearUserData(Context context) {
        if (context!= null){
            // The order is: login status cleared, IM logout, general file cleared, then login
            // status cleared again. Both clears use apply, which writes to disk asynchronously.
            clearLoginStatus(context);
			ImManager.getInstance().logout(context);
            SharedPreferences pref = context.getSharedPreferences("com_laohuyou_onroad",
                    Context.MODE_APPEND);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.apply();
            clearLoginStatus(context);
        }
    }
}
