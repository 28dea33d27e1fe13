/*
 * Process-wide singleton that owns the IM kit for the current user and tracks the auto-login
 * state. initSDK initializes the SDK with APP_KEY and registers the auto-login callback. If stored
 * auto-login info exists, it also rebuilds the kit and attaches the connection listener. The login
 * and logout methods do nothing while no kit exists. Each auto-login event updates mAutoLoginState
 * and broadcasts it locally. Being kicked offline (code -3) clears preferences and sends the user
 * to LoginActivity.
 */
package com.pelnovel.traveller.ui.im;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.login.YWPwdType;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.alibaba.tcms.env.YWEnvType;
import com.pelnovel.traveller.App;
import com.pelnovel.traveller.ui.activity.LoginActivity;
import com.pelnovel.traveller.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 登录登出帮助类
 */

public class ImLoginHelper {

	/**
	 * Passed to YWAPI.init in initSDK.
	 */
	public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String TARGET_APP_KEY = "YOUR_TARGET_APP_KEY";
	private Application mApp;
	private YWIMKit mIMKit;

	public static YWEnvType sEnvType = YWEnvType.ONLINE;
	/**
	 * Kept as one instance so addConnectionListener can remove it before adding it again.
	 */
	private YWConnectionListenerImpl mYWConnectionListenerImpl = new YWConnectionListenerImpl();

	private static ImLoginHelper sInstance = new ImLoginHelper();
	/**
	 * getTribeInviteMessages hands out this same list, so every caller shares one instance.
	 */
	private List<Map<YWTribe, YWTribeMember>> mTribeInviteMessages = new ArrayList<Map<YWTribe, YWTribeMember>>();

	public static ImLoginHelper getInstance() {
		return sInstance;
	}

	public YWIMKit getIMKit() {
		return mIMKit;
	}

	public void setIMKit(YWIMKit IMKit) {
		this.mIMKit = IMKit;
	}

	/**
	 * Replaces any existing kit, then registers the connection listener on the new kit's core.
	 */
	public void initIMKit(String userId, String appkey) {
		mIMKit = (YWIMKit) YWAPI.getIMKitInstance(userId.toString(), appkey);
		addConnectionListener();
	}

	/**
	 * Starts idle; it is changed only by the auto-login callback and the kick-off handler.
	 */
	private YWLoginState mAutoLoginState = YWLoginState.idle;

	public YWLoginState getAutoLoginState() {
		return mAutoLoginState;
	}

	public void setAutoLoginState(YWLoginState mAutoLoginState) {
		this.mAutoLoginState = mAutoLoginState;
	}

	/**
	 * Order matters: YWAPI.init comes before the callback is set and before the kit is restored.
	 * If either stored value is empty, mIMKit stays null until initIMKit is called.
	 */
	public void initSDK(Application application) {
		mApp = application;
		YWAPI.init(mApp, APP_KEY);
		initAutoLoginStateCallback();
		String userid = IMAutoLoginInfoStoreUtil.getLoginUserId();
		String appkey = IMAutoLoginInfoStoreUtil.getAppkey();
		if(!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(appkey)){
			ImLoginHelper.getInstance().initIMKit(userid, appkey);
		}
	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers in this app see it. They must register
	 * this exact action string and read the int extra "state".
	 */
	private void sendAutoLoginState(YWLoginState state){
		// 向注册了登录状态广播接收器的App发送广播
		Intent intent = new Intent("com.openim.autoLoginStateActionn");
		intent.putExtra("state", state.getValue());
		LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(intent);
	}

	/**
	 * 执行登录操作<br>
	 * 第一次使用SDK需要进行该操作
	 * @param userid 用户名
	 * @param password 密码
	 * @param appkey Appkey
	 * @param callback 登录后的回调
	 */
	public void login_Sample(String userid, String password, String appkey, IWxCallback callback) {
		// Returns without ever invoking the callback when no kit has been created.
		if(mIMKit == null){
			return ;
		}
		YWLoginParam loginParam = YWLoginParam.createLoginParam(userid, password);
        // Only an empty appkey sets server type 0 and the plain password type; otherwise the SDK's
        // defaults apply.
        if(TextUtils.isEmpty(appkey))
        {
            loginParam.setServerType(0);
            loginParam.setPwdType(YWPwdType.pwd);
        }
		IYWLoginService mLoginService = mIMKit.getLoginService();
		mLoginService.login(loginParam, callback);
	}

	private void addConnectionListener() {

		if(mIMKit == null){
			return ;
		}
		YWIMCore imCore = mIMKit.getIMCore();
		// Removing first means repeated calls leave the listener registered only once on this
		// core.
		imCore.removeConnectionListener(mYWConnectionListenerImpl);
		imCore.addConnectionListener(mYWConnectionListenerImpl);
	}

	/**
	 * 登出操作·
	 */
	public void loginOut() {
		if(mIMKit == null){
			return ;
		}
		IYWLoginService mLoginService = mIMKit.getLoginService();
		// The logout result is ignored, and mAutoLoginState is not changed here.
		mLoginService.logout(new IWxCallback() {

			@Override
			public void onSuccess(Object... arg0) {
			}

			@Override
			public void onProgress(int arg0) {
			}

			@Override
			public void onError(int arg0, String arg1) {
			}

		});
	}

	private void initAutoLoginStateCallback(){
		// Each callback stores the state before broadcasting it, so getAutoLoginState and
		// broadcast receivers agree.
		YWChannel.setAutoLoginCallBack(new IWxCallback(){
			@Override
			public void onSuccess(Object... arg0) {
				mAutoLoginState = YWLoginState.success;
				sendAutoLoginState(mAutoLoginState);
			}

			@Override
			public void onProgress(int arg0) {
				mAutoLoginState = YWLoginState.logining;
				sendAutoLoginState(mAutoLoginState);
			}

			@Override
			public void onError(int arg0, String arg1) {
				mAutoLoginState = YWLoginState.fail;
				sendAutoLoginState(mAutoLoginState);
			}
		});
	}
	
	/**
	 * Only disconnect code -3 is handled; other codes and reconnect events do nothing.
	 */
	private class YWConnectionListenerImpl implements IYWConnectionListener {
		@Override
		public void onDisconnect(int code, String info) {
			// -3：账号在其他设备登录，被踢下线
			if (code == -3) {
				// The state is broadcast before the preferences are cleared and the login screen
				// is shown.
				sendAutoLoginState(YWLoginState.disconnect);
				ImLoginHelper.getInstance().setAutoLoginState(YWLoginState.disconnect);

				Toast.makeText(App.getContext(), "被踢下线", Toast.LENGTH_LONG).show();
				YWLog.i("ImLoginHelper", "被踢下线");
				//退出所有用户的登录状态
				SharedPreferencesHelper.clearAll(App.getContext());

				//跳转到登录界面
				Intent intent = new Intent(App.getContext(), LoginActivity.class);
				// Needed because the activity is started from the application context, outside any
				// activity task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				App.getContext().startActivity(intent);
			}
		}

		@Override
		public void onReConnecting() {
		}
		
		@Override
		public void onReConnected() {
		}
	}

	/**
	 * 获取群邀请消息
	 */
	public List<Map<YWTribe, YWTribeMember>> getTribeInviteMessages() {
		return mTribeInviteMessages;
	}
}
