/*
 * Single entry point that binds the chat UI customizations, starts the IM SDK through
 * ImLoginHelper, then enables SDK logging.
 */
package com.pelnovel.traveller.ui.im;

import android.app.Application;

import com.alibaba.mobileim.YWAPI;

/**
 * 用于初始化SDK设置以及个性化操作
 */
public class ImInitHelper {
	/**
	 * 初始化YWSDK，在代码中请先调用YWAPI.init，再调用YWAPI.enableSDKLogOutput，否则后者无效
	 */
	public static void initYWSDK(Application application) {
		InCustomUiHelper.initCustom();
		ImLoginHelper.getInstance().initSDK(application);
		YWAPI.enableSDKLogOutput(true);
	}
}
