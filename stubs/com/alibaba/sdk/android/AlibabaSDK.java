// Stand-in for the Alibaba SDK's AlibabaSDK entry point: initialisation always succeeds (reported on
// the main thread) and getService hands out this process's single MediaService, CloudPushService and
// QupaiService stand-ins.
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.sdk.android.push.CloudPushService;
import com.duanqu.qupai.sdk.android.QupaiService;

import java.util.HashMap;
import java.util.Map;

public class AlibabaSDK {

    private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    static {
        services.put(MediaService.class, new MediaService());
        services.put(CloudPushService.class, new CloudPushService());
        services.put(QupaiService.class, new QupaiService());
    }

    public static void turnOnDebug() {
        // This stand-in logs nothing, so there is no debug output to turn on.
    }

    public static void asyncInit(Context context, final InitResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }
}
