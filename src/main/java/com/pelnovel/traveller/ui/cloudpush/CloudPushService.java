/*
 * Declares the push operations the app relies on: registering with an application context, binding
 * and unbinding an account alias, adding and removing device tags, reading device ids, an
 * app-start hook and message reporting. The overloads that take a CommonCallback hand their
 * outcome to that SDK callback.
 */
package com.pelnovel.traveller.ui.cloudpush;

import android.content.Context;

import com.alibaba.sdk.android.push.CommonCallback;

public interface CloudPushService {


    void register(Context appContext, final CommonCallback callback);

    /**
     * @param alias
     *            用户账号绑定
     */
    void bindAccount(String alias);

    void bindAccount(String account, CommonCallback callback);

    String getDeviceId();

    String getUTDeviceId();

    /**
     * 用户账号取消绑定
     */
    void unbindAccount();

    /**
     * 用户账号取消绑定
     */
    void unbindAccount(CommonCallback callback);

    /**
     * 为本设备添加标签。
     */
    void addTag(String labels, CommonCallback callback);

    /**
     * 删除本设备上的标签
     */
    void removeTag(String labels, CommonCallback callback);


    void onAppStart();

    void report(String messageId, int type);
}
