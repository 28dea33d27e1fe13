/*
 * Sets up process-wide services at startup. It stores the application context for static access,
 * starts asynchronous Alibaba SDK initialization, and initializes xUtils and the image loader.
 * MultiDex is installed before all of this. Push registration runs only after SDK initialization
 * succeeds. Until their callbacks run, mediaService and cloudPushService stay null, so callers of
 * the static fields or getCloudPushService must handle null.
 */
package com.pelnovel.traveller;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.wxlib.util.SysUtil;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.pelnovel.traveller.ui.im.ImInitHelper;
import com.pelnovel.traveller.util.ImageLoaderHelper;

import org.xutils.x;

public class App extends Application {
    private final static String TAG = "PelnovelApp";
    public static final String NAMESPACE = "androidtest";

    public static Context getContext() {
        return sContext;
    }

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // sContext is assigned before initAlibabaSDK because the later push callback uses it to
        // register and to send its broadcast.
        sContext = getApplicationContext();
        initAlibabaSDK();
        x.Ext.init(this);

        ImageLoaderHelper.init(this);
    }

    public static MediaService mediaService;

    public void initAlibabaSDK() {
        AlibabaSDK.turnOnDebug();
        // asyncInit returns at once and onSuccess runs later, so the statements after this call
        // run before the media and push services exist.
        AlibabaSDK.asyncInit(this, new InitResultCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "AlibabaSDK   onSuccess");
                mediaService = AlibabaSDK.getService(MediaService.class);
                mediaService.enableHttpDNS();
                mediaService.enableLog();
                // Push registration is chained here. If SDK initialization fails, cloudPushService
                // is never set.
                initCloudChannel();
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e(TAG, "AlibabaSDK onFailure  msg:" + message + " code:" + code);
            }
        });
        // 在主进程和push服务进程都调用
        SysUtil.setApplication(this);

        // 仅在主进程中初始化 IM SDK
        if (!SysUtil.isTCMSServiceProcess(this) && SysUtil.isMainProcess()) {
            ImInitHelper.initYWSDK(this);
        }

    }

    public static CloudPushService cloudPushService;


    public static CloudPushService getCloudPushService() {
        return cloudPushService;
    }

    private void initCloudChannel() {
        cloudPushService = AlibabaSDK.getService(CloudPushService.class);

        cloudPushService.register(sContext, new CommonCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "init cloudchannel success");
                Intent intent = new Intent();
                intent.setAction("BROADCAST_MAIN_RECEIVER");
                intent.putExtra("type", 2);
                // Announces successful push registration to any receiver of
                // BROADCAST_MAIN_RECEIVER, with type 2 in the extras.
                sContext.sendBroadcast(intent);

            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "init cloudchannel fail"  + "err:" + errorCode + " - " + "message:" + errorMessage);
            }
        });

    }

    public static QupaiService qupaiService;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so installing MultiDex here lets classes in
        // secondary dex files load during the startup work.
        MultiDex.install(this);
    }
}
