/*
 * Static helpers for empty-string checks, network availability, receiver registration and
 * whole-day spans between two dates.
 */
package com.pelnovel.traveller.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Calendar;
import java.util.Date;

public class CommonUtil {

    /**
     * 判断是否为空
     *
     * @param text 所需判断的文本
     * @return true, 为空
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() <= 0;
    }

    /**
     * 判断是否有网络连接
     *
     * @param context 应用环境
     * @return true, 网络可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true only when an active network exists, reports itself connected and is in the
        // CONNECTED state; a missing service or no active network gives false.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 注册只接收本应用广播的接收者 (Android 13 起系统才能区分)
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to this receiver;
            // older versions fall back to the plain call.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 计算两个日期相隔的天数
     * @param sDate 开始日期
     * @param eDate 结束日期
     * @return 跨度天数
     */
    public static int daysBetween(Date sDate, Date eDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(sDate);
        long time1 = cal.getTimeInMillis();
        cal.setTime(eDate);
        long time2 = cal.getTimeInMillis();
        // The millisecond difference is divided by 86,400,000 and truncated toward zero. Example:
        // 36 hours apart gives 1, and an end 36 hours before the start gives -1; a span beyond the
        // int range makes parseInt throw.
        long between_days = (time2 - time1) / (1000 * 3600 * 24);
        return Integer.parseInt(String.valueOf(between_days));
    }

}
