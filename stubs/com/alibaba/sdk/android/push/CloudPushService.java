// Stand-in for the Alibaba cloud push SDK's CloudPushService: there is no push channel, so
// registration always succeeds (reported on the main thread) and the device id is one random id
// kept for the life of the process.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class CloudPushService {

    private final String deviceId = UUID.randomUUID().toString().replace("-", "");

    public void register(Context context, final CommonCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public String getDeviceId() {
        return deviceId;
    }
}
