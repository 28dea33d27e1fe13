/*
 * Runs a two-step phone sign-up screen. First, register() checks the phone and password and sends
 * a GET request that asks for an SMS code. On success it starts a 120-second countdown. A Timer
 * task ticks once a second and posts each value to a Handler on the main thread, and the Handler
 * relabels and locks the code button. Second, checkCode() posts the code, password and nickname.
 * On success it saves the access token and user details to preferences and starts an IM login. It
 * then returns result code 1 and finishes. The fields time, terminateCount and timerStarted are
 * shared between the Timer thread, the Handler and the AsyncTask callbacks.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.pelnovel.traveller.ui.chat.ImManager;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.pelnovel.traveller.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "RegisterActivity";

	/**
	 * Both mContext and activity hold this instance, so the anonymous task and callback classes
	 * below can reach it where a bare this would mean the inner object.
	 */
	Context mContext = this;

	Activity activity = this;

	TextView countryName;
	EditText countryCode;
	EditText phoneInput;
	EditText nickName;
	EditText passwordInput;
	EditText verifyCode;
	LinearLayout registerBtn;
	/**
	 * 获取验证码按钮
	 */
	LinearLayout checkCodeBtn;
	LinearLayout chooseCountry;
	TextView sendCodeTx;
	LinearLayout sendCode;
	Button loginBtn;
	TextView privacyTv;
	/**
	 * 剩余时间
	 */
	int time = 120;

	/**
	 * 是否终止计时
	 */
	boolean terminateCount = false;

	/**
	 * 计时任务是否已启动（同一个TimerTask只能调度一次）
	 */
	boolean timerStarted = false;

	/**
	 * One Timer lives as long as the activity; its single task is scheduled once and afterwards
	 * only gated by time and terminateCount. It is cancelled when the screen is destroyed.
	 */
	Timer timer = new Timer();

	/**
	 * 处理时间的handler
	 */
	Handler timeHandler = new Handler() {

		// The handler is built at field setup on the main thread, so it runs there and may touch
		// views. It picks its branch from the field time; msg.arg1 is only displayed. The 120th
		// tick sends arg1 0 after time reaches 0, so that message takes the else branch and
		// restores the button.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// After a stop, any ticks still in the queue are dropped, so a stale count cannot
			// overwrite the restored button label.
			if (terminateCount == true) {
				return;
			}
			if (time > 0) {
				sendCodeTx.setText("剩余" + msg.arg1 + "s");
				sendCode.setBackgroundResource(R.color.register_gray_color);
				// Removing the listener blocks repeat code requests while counting; the else
				// branch re-attaches it at zero.
				sendCode.setOnClickListener(null);
			} else {
				// Re-enables the inputs that the successful code request disabled, so a new number
				// or password can be entered for a fresh code.
				phoneInput.setEnabled(true);
				passwordInput.setEnabled(true);
				nickName.setEnabled(true);
				sendCodeTx.setText(getResources().getString(R.string.check_code_text));
				sendCode.setEnabled(true);
				// Resetting time and setting terminateCount together pause the task without
				// cancelling it. The next successful request clears terminateCount, and counting
				// resumes from the full 120.
				time = 120;
				terminateCount = true;
				sendCode.setOnClickListener(RegisterActivity.this);
			}
		}
	};

	/**
	 * 计时任务
	 */
	TimerTask task = new TimerTask() {
		// Fires every second on the Timer thread until the screen is destroyed. Because it only pauses at 0 or
		// when terminated, a later request can restart the countdown without scheduling it again.
		@Override
		public void run() {
			// An exception escaping run() would end the Timer's thread and stop all later ticks,
			// so every exception is swallowed here.
			try {
				if (time <= 0 || terminateCount == true) {
					return;
				}
				// The first run, one second after scheduling, sends 119; the 120th run sends 0 and
				// leaves the task idle.
				time--;
				Message message = new Message();
				message.arg1 = time;
				timeHandler.sendMessage(message);
			} catch (Exception e) {
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置自定义标题
		ActionBarHelper.setupActionBar(this, getResources().getString(R.string.register_text), null, null);
		// 设置视图
		setContentView(R.layout.register_activity);
		// Must follow setContentView, because findViewById searches the layout inflated there.
		initView();
	}

	private void initView() {
		countryName = (TextView) findViewById(R.id.register_country_name);
		countryCode = (EditText) findViewById(R.id.register_country_code);
		phoneInput = (EditText) findViewById(R.id.register_phone_input);
		nickName = (EditText) findViewById(R.id.register_nickname);
		passwordInput = (EditText) findViewById(R.id.register_password_input);
		verifyCode = (EditText) findViewById(R.id.register_verify_code_input);
		registerBtn = (LinearLayout) findViewById(R.id.register_btn);
		checkCodeBtn = (LinearLayout) findViewById(R.id.check_code);

		chooseCountry = (LinearLayout) findViewById(R.id.register_choose_country);
		sendCodeTx = (TextView) findViewById(R.id.send_code_text);
		// sendCode and checkCodeBtn are bound to the same view id, so enabling or disabling either
		// one changes the same button.
		sendCode = (LinearLayout) findViewById(R.id.check_code);
		loginBtn = (Button) findViewById(R.id.register_activity_login);
		privacyTv = (TextView) findViewById(R.id.register_privacy);

		// 设置监听事件
		checkCodeBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		chooseCountry.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		privacyTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 点击选择国家
		case R.id.register_choose_country:
			intent = new Intent(this, ChooseCountryActivity.class);
			// Request code 12 is the one onActivityResult matches to read the chosen country back.
			startActivityForResult(intent, 12);
			break;
		// 点击获取手机验证码
		case R.id.check_code:
			// Only asks for the SMS code; the account is completed later through checkCode() from
			// the register button.
			register();
			break;
		case R.id.register_privacy:
			intent = new Intent(activity, WebViewActivity.class);
			// WebViewActivity is handed the page address and title through the url and title
			// extras.
			intent.putExtra("url", ApiUrls.webviewPrivacyUrl);
			intent.putExtra("title", getResources().getString(R.string.privacy_text));
			activity.startActivity(intent);
			break;
		// 点击注册按钮，结束注册流程
		case R.id.register_btn:
			checkCode();
			break;
		case R.id.register_activity_login:
			startActivity(new Intent(this, LoginActivity.class));
			// Finishing means Back from the login screen does not return to this form.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 12:
			if (resultCode == RESULT_OK) {
				// The picker returns its choice in the countryName and countryNumber extras; the
				// number fills the editable country code field.
				Bundle bundle = data.getExtras();
				String countryName = bundle.getString("countryName");
				String countryNumber = bundle.getString("countryNumber");

				// 设置界面显示
				countryCode.setText(countryNumber);
				this.countryName.setText(countryName);

			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 注册发送验证码请求
	 */
	private void register() {
		// 获取输入的手机号码和密码
		final String phone = phoneInput.getText().toString().trim();
		final String password = passwordInput.getText().toString().trim();
		nickName.getText().toString().trim();
		final String countryCodeText = countryCode.getText().toString().trim();
		// The push device id is read on the main thread and sent only when the push service
		// returns one.
		final String deviceId = AlibabaSDK.getService(CloudPushService.class).getDeviceId();
		// Checks run in order and only the first failure shows a toast. The password length counts
		// after trimming, so " abc12 " becomes five characters and is rejected.
		if (!Util.isValidPhoneNumber(countryCodeText, phone)) {
			UiHelper.showShortToast(mContext, "请输入正确的手机号码");
		} else {
			if ("".equals(phone.trim())) {
				UiHelper.showShortToast(mContext, "请输入手机号");
			} else {
				if ("".equals(password.trim())) {
					UiHelper.showShortToast(mContext, "请输入密码");
				} else if (password.length() < 6) {
					UiHelper.showShortToast(mContext, "请输入至少六位密码");
				} else {
					// 异步网络请求
					new AsyncTask<Void, Void, ResponseResult>() {

						Dialog progressDialog;

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							// The button stays disabled while the request runs. It is re-enabled
							// here only on failure, and otherwise when the countdown reaches zero.
							progressDialog = UiHelper.showLoadingDialog(activity);
							checkCodeBtn.setEnabled(false);
						}

						@Override
						protected ResponseResult doInBackground(Void... params) {
							ResponseResult result = null;
							try {
								// 注册异步网络请求
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("phoneNumber", phone);
								map.put("password", password);
								map.put("countryCode", countryCodeText);
								if (deviceId != null) {
									map.put("deviceId", deviceId);
								}
								// 发送验证码请求
								JSONObject json = HttpHelper.requestJson(ApiUrls.registerCheckCodeUrl, "GET", map, null, "UTF-8");
								// A reply without status or message throws JSONException, which
								// becomes the generic error result below.
								String status = json.getString("status");
								String message = json.getString("message");
								result = new ResponseResult(Integer.valueOf(status), message);
							} catch (JSONException e) {
								result = ResponseResult.createErrorResult();
							}
							return result;
						}

						@Override
						protected void onPostExecute(ResponseResult responseResult) {
							onResult(responseResult);
						}

						protected void onResult(ResponseResult responseResult) {
							super.onPostExecute(responseResult);
							UiHelper.showLongToast(mContext, responseResult.getMessage());
							// The toast shows the server's message whether the request succeeded
							// or not.
							if (!responseResult.isOK()) {
								// 启用按钮
								checkCodeBtn.setEnabled(true);
							} else {
								// 开始倒计时
								terminateCount = false;
								// The guard keeps the single TimerTask scheduled only once. On
								// later successes, clearing terminateCount is enough, since the
								// task keeps firing.
								if (!timerStarted) {
									timer.schedule(task, 1000, 1000);
									timerStarted = true;
								}
								// 禁用手机号码，和密码
								phoneInput.setEnabled(false);
								passwordInput.setEnabled(false);
							}
							// The loading dialog is dismissed on both paths.
							progressDialog.dismiss();
						}

						@Override
						protected void onCancelled() {
							super.onCancelled();
							checkCodeBtn.setEnabled(true);
						}
					}.execute();

				}
			}

		}
	}

	/**
	 * 注册短信验证码数据校验请求
	 */
	private void checkCode() {
		final String phone = phoneInput.getText().toString().trim();
		final String nickNameText = nickName.getText().toString().trim();
		String code = verifyCode.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		// Checks run in order: nickname, then code, then a non-empty phone and password. If the
		// phone or password is empty, the user-name toast is shown.
		if (nickNameText.trim().length() <= 0) {
			UiHelper.showShortToast(mContext, "请输入用户昵称");
		} else if (code.trim().length() <= 0) {
			UiHelper.showShortToast(mContext, "请输入验证码");
		} else if (phone.trim().length() > 0 && password.trim().length() > 0) {
			final HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("phoneNumber", phone);
			params.put("checkCode", code);
			params.put("password", password);
			params.put("nickName", nickNameText);
			// Unlike the code request, this body carries no country code; deviceId is again added
			// only when present.
			final String deviceId = AlibabaSDK.getService(CloudPushService.class).getDeviceId();
			if (deviceId != null) {
				params.put("deviceId", deviceId);
			}
			new AsyncTask<Void, Void, ResponseResult>() {

				String imPassword;

				Dialog progressDialog;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					registerBtn.setEnabled(false);
					progressDialog = UiHelper.showLoadingDialog(activity);
				}

				@Override
				protected ResponseResult doInBackground(Void... voids) {
					ResponseResult result = null;
					try {
						// 注册校验验证码url
						JSONObject json = HttpHelper.requestJson(ApiUrls.checkCodeUrl, "POST", params, null, "UTF-8");
						String status = json.getString("status");
						String message = json.getString("message");
						// Here the status is compared as the string "200", while onResult compares
						// the parsed integer 200.
						if (status.equals("200")) {
							// 注册成功之后
							String accessToken = json.getString("access_token");
							// 保存token信息
							PreferenceUtil.saveLoginStatus(mContext, true, accessToken);

							// 保存登陆用户信息
							JSONObject userJson = json.getJSONObject("user");
							// The numeric user id is stored as a string under the user_id key.
							Long id = userJson.getLong("id");
							// 保存用户id
							PreferenceUtil.saveString(mContext, "user_id", String.valueOf(id));
							// 保存用户手机号码作为用户名
							PreferenceUtil.saveString(mContext, "user_name", phone);
							// 保存用户昵称
							PreferenceUtil.saveString(mContext, "nick_name", nickNameText);
							// 保存im密码
							if (userJson.has("imPassword")) {
								// The IM password stays null unless the user object carries it,
								// and the IM login below is skipped in that case.
								imPassword = userJson.getString("imPassword");
							}
						}
						// The result is built from status and message on both paths, so a non-200
						// reply keeps the server's text for the toast.
						result = new ResponseResult(Integer.valueOf(status), message);
					} catch (JSONException e) {
						result = ResponseResult.createErrorResult();
					}
					return result;
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					onResult(result);
				}

				protected void onResult(ResponseResult result) {
					super.onPostExecute(result);
					UiHelper.showLongToast(mContext, result.getMessage());
					// Any status other than 200 just re-enables the button so the user can retry.
					if (result.getStatus() != 200) {
						registerBtn.setEnabled(true);
					} else {
						// 处理跳转回原页面
						if (imPassword != null) {
							// 登陆im
							ImManager.getInstance().login(phone, imPassword, "YOUR_IM_APP_KEY", new IWxCallback() {
								@Override
								public void onSuccess(Object... arg0) {
								}

								@Override
								public void onProgress(int arg0) {

								}

								@Override
								public void onError(int errorCode, String description) {
									// The IM login runs asynchronously while the activity finishes
									// right away, so this toast can appear after the screen has
									// closed.
									UiHelper.showLongToast(mContext, "登录聊天系统失败:" + description);
								}

							});
						}
						// 返回注册结果
						Intent intent = new Intent();
						// The caller receives result code 1 with an empty intent; the saved
						// preferences carry the login data.
						setResult(1, intent);
						// Cancelling here stops the countdown before finishing; the second cancel
						// in onDestroy then has no effect.
						timer.cancel();
						activity.finish();
					}
					progressDialog.dismiss();
				}
			}.execute();
		} else {
			UiHelper.showShortToast(mContext, "用户名不能为空");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name matches the one ended in onPause, so the analytics SDK pairs the start and
		// end of each visit.
		MobclickAgent.onPageStart("RegisterActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stopping the timer keeps the task from posting more ticks to the handler after the views
		// are gone.
		timer.cancel();
		super.onDestroy();
	}
}
