/*
 * Overrides the SDK's IMNotification hook so IM status-bar notifications use the app's launcher
 * icon.
 */
package com.pelnovel.traveller.ui.im;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.pelnovel.traveller.R;

public class NotificationInitHelper extends IMNotification {

	public NotificationInitHelper(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public int getNotificationIconResID() {
		// 状态栏通知图标资源ID
		return R.mipmap.ic_launcher;
	}
}
