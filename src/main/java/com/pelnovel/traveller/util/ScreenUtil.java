package com.pelnovel.traveller.util;

import android.content.Context;

/**
 * Sizes of the device's screen.
 */
public class ScreenUtil {

    /* 屏幕宽度(像素) */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
