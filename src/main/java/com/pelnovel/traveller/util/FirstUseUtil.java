/*
 * Keeps a first-launch flag in a private preferences file: isFirstUse reports true until
 * markNotFirstUse has stored false, and no code here sets it back.
 */
package com.pelnovel.traveller.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstUseUtil {

	private static String prefName = "what_is_new_pre_name";
	private static String firstUseFlagKey = "first_use_flag";

	public static boolean isFirstUse(Context context) {
		SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return sp.getBoolean(firstUseFlagKey, true);
	}

	public static void markNotFirstUse(Context context) {
		SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(firstUseFlagKey, false);
		// commit writes synchronously, so the flag is stored before the method returns.
		editor.commit();
	}
}
