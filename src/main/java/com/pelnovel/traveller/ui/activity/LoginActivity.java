/*
 * Logs a user in with phone/username and password, posting them with the push device id on a
 * background AsyncTask and storing the returned token and user fields in preferences. When the
 * response holds an IM password it also signs into the OpenIM chat system, broadcasting type 1 on
 * success. The "className" extra from the caller decides what follows: a matching screen is
 * opened, while no className broadcasts "BROADCAST_MAIN_RECEIVER" with type 0. Forgot-password
 * opens a web page, register replaces this screen, and page start/end go to MobclickAgent.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.guide.ui.GuideHomeActivity;
import com.pelnovel.traveller.ui.chat.ImManager;
import com.pelnovel.traveller.ui.listener.AuthClickListener;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";
	EditText phoneInput;
	EditText passwordInput;
	LinearLayout loginBtn;
	TextView forgetPwd;
	Dialog dialog;
	Button registerBtn;
	/**
	 * Handles the action bar back arrow wired up in setActionbar.
	 */
	AuthClickListener clickListener = new AuthClickListener(this, null);
	Context mContext = this;
	Activity activity = this;
	Bundle bundle ;
	/**
	 * Name of the screen to open after login; stays null when the intent carries no extras.
	 */
	String className;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionbar();
		setContentView(R.layout.login_activity);
		//从登陆前的activity那里拿到bundle
		getExtras();
		initView();
	}
	public static final String AUTO_LOGIN_STATE_ACTION = "com.openim.autoLoginStateActionn";
	
	/**
	 * 从其它界面转发过来的参数
	 */
	private void getExtras() {
		bundle = this.getIntent().getExtras();
		if(bundle!=null){
			className = bundle.getString("className");
		}		
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		phoneInput = (EditText)findViewById(R.id.register_mail_input);
		passwordInput = (EditText)findViewById(R.id.register_password_input);
		loginBtn = (LinearLayout)findViewById(R.id.login_btn);
		forgetPwd = (TextView)findViewById(R.id.login_forget_password);
		registerBtn = (Button)findViewById(R.id.login_activity_register);
		loginBtn.setOnClickListener(this);
		forgetPwd.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
	}

	/**
	 * 设置actionbar
	 */
	private void setActionbar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.simple_actionbar_custom_title);
		LinearLayout backArrow = (LinearLayout)actionBar.getCustomView().findViewById(R.id.action_back);
		backArrow.setOnClickListener(clickListener);
		TextView titleTx = (TextView)findViewById(R.id.abc_title);
		titleTx.setText("登陆");
		
	}
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.login_forget_password:
			Intent intent = new Intent(activity,WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewForgetPwdUrl);
			intent.putExtra("title", "忘记密码");
			activity.startActivity(intent);
			break;
		case R.id.login_activity_register:
			// This screen is finished so leaving registration does not land back on the login
			// form.
			startActivity(new Intent(activity, RegisterActivity.class));
			activity.finish();
			break;
		default:
			break;
		}

	}
	/**
	 * 登陆
	 */
	private void login() {
		final String username = phoneInput.getText().toString().trim();
		final String password = passwordInput.getText().toString().trim();
		// Sent only when non-null, so login still works without a push device id.
		String deviceId = AlibabaSDK.getService(CloudPushService.class).getDeviceId();

		if (username.trim().equals("") || password.trim().equals("")) {
			UiHelper.showShortToast(mContext, "请输入用户名和密码");
			return;
		}
		final HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("username", username);
		params.put("password", password);
		params.put("fromTraveller", 1);
		if(deviceId!=null){
			params.put("deviceId", deviceId);
		}
		// onPreExecute disables the button and shows a loading dialog; the request runs off the UI
		// thread and the result is handled back on it.
		new AsyncTask<Void, Void, ResponseResult>() {
			// Filled from the user JSON; if absent it stays null and the chat login is skipped.
			String imPassword;

			@Override
			protected ResponseResult doInBackground(Void... voids) {
				return requestLogin();
			}

			@Override
			protected void onPostExecute(ResponseResult result) {
				handleLoginResult(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loginBtn.setEnabled(false);
				dialog = UiHelper.showLoadingDialog(mContext);
			}

			// On success stores id, username and the optional portrait and nickname; a
			// JSONException is only printed and the flow still finishes the screen, leaving the
			// button disabled.
			protected void handleLoginResult(ResponseResult result) {
				super.onPostExecute(result);
				UiHelper.dismissDialog(dialog);
				
				if (result.isOK()) {
					JSONObject user = (JSONObject) result.getResultObject();
					try {
						// getLong throws when "id" is missing, which skips every field read after
						// it.
						Long id = user.getLong("id");
						PreferenceUtil.saveString(mContext, "user_id", String.valueOf(id));
						PreferenceUtil.saveString(mContext, "user_name", username);
						if(user.has("portraitUrl")){
							PreferenceUtil.saveString(mContext, "user_portrait", user.getString("portraitUrl"));
						}
						if(user.has("nickName")){
							String nickName = user.getString("nickName");
							PreferenceUtil.saveString(mContext, "nick_name", nickName);
						}
						if(user.has("imPassword")){
							imPassword = user.getString("imPassword");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					//登陆openim系统
					if (imPassword != null) {
						// Asynchronous: the activity finishes below without waiting, so these
						// callbacks run after it has closed.
						ImManager.getInstance().login(username, imPassword, "YOUR_OPENIM_APP_KEY",new IWxCallback() {
							
							@Override
							public void onSuccess(Object... arg0) {
								Log.i(TAG,"login openIm success");
								final Intent intent = new Intent();
								intent.setAction("BROADCAST_MAIN_RECEIVER");
								//type为1时为聊天系统登陆成功
								intent.putExtra("type", 1);
								activity.sendBroadcast(intent);
							}
							
							@Override
							public void onProgress(int arg0) {
								
							}
							
							@Override
							public void onError(int arg0, String arg1) {
								UiHelper.showLongToast(mContext, "登录聊天系统失败"+":"+arg1);
							}
						});
					}
					
					activity.finish();
					//登陆成功
					if(!TextUtils.isEmpty(className)){
						if(className.equals("MyCouponActivity")){
							//来自于我的优惠券界面
							Intent intent = new Intent(LoginActivity.this,MyCouponActivity.class);
							startActivity(intent);
						}else if(className.equals("UserOrderMainActivity")){
							//来自于我的订单界面
							Intent intent = new Intent(LoginActivity.this,UserOrderMainActivity.class);
							startActivity(intent);
						}else if(className.equals("GuideHomeActivity")){
							//来自于向导个人首页
							Intent intent = new Intent(LoginActivity.this, GuideHomeActivity.class);
							Bundle b = new Bundle();
							b.putBoolean("from", true);
							intent.putExtras(b);
							startActivity(intent);
						}
					}else{
						//通知主界面登陆成功
						final Intent intent = new Intent();
						intent.setAction("BROADCAST_MAIN_RECEIVER");
						intent.putExtra("type", 0);
						activity.sendBroadcast(intent);
					}
					
				} else if (result.isFailed()) {
					// Shows the server's message and re-enables the button so the user can retry.
					UiHelper.showShortToast(mContext, result.getMessage());
					loginBtn.setEnabled(true);
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				loginBtn.setEnabled(true);
			}

			// POSTs params as UTF-8 and copies status and message into the result; when OK it
			// saves the login status and access token in preferences and keeps the "user" object,
			// and any JSONException turns into a parse-error result.
			protected ResponseResult requestLogin() {
				ResponseResult resultData = new ResponseResult();
				String url = ApiUrls.loginUrl;
				try {
					JSONObject ret = HttpHelper.requestJson(url, "POST",params, null,
							"UTF-8");
					int status = ret.getInt("status");
					String message = ret.getString("message");
					resultData.setStatus(status);
					resultData.setMessage(message);
					if (resultData.isOK()) {
						String accessToken = ret.getString("access_token");
						PreferenceUtil.saveLoginStatus(mContext,  true,accessToken);
						JSONObject user = ret.getJSONObject("user");
						resultData.setResultObject(user);
					}
				} catch (JSONException e) {
					resultData = ResponseResult.parseError();
				}

				return resultData;
			}
		}.execute();
	}
	/**
	 * Dismisses a loading dialog still showing if the activity is destroyed mid-request.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	/**
	 * Reports this screen under the fixed page name "LoginActivity".
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}
}
