/*
 * Shows and edits the signed-in traveller's contact details. onCreate finds the views, then
 * initData runs a background GET on the traveller URL plus the stored user id and fills the
 * EditTexts on the UI thread. Tapping the submit layout runs submit, which PUTs the non-empty
 * fields to the same URL and, on success, broadcasts the new nickname and saves it to preferences.
 * Both requests take the user id and access token from PreferenceUtil, and the load dialog is kept
 * in a field so onDestroy can close it.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.bean.User;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 * 
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {

	Context context;
	// 昵称
	EditText nickname;
	// 手机号
	EditText phone;
	// 微信号
	EditText weichat;
	// qq号
	EditText qq;
	// 邮箱
	EditText email;
	// 微博
	EditText weibo;
	// 备用号码
	EditText bakPhone;
	// 提交按钮
	LinearLayout submit;

	Activity activity = this;

	/**
	 * Dialog of the initial fetch only; the submit task keeps its own local dialog, so onDestroy
	 * can reach just this one.
	 */
	Dialog dialog;
	
	/**
	 * Copied from the ifUpwindowSoft intent extra, false when the extra is absent.
	 */
	Boolean ifUpwindowSoft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarHelper.setupActionBar(activity, getResources().getString(R.string.home_user_home_contact), null,
				null);
		setContentView(R.layout.user_info_activity);
		context = this;
		
		ifUpwindowSoft = getIntent().getBooleanExtra("ifUpwindowSoft", false);
		if(ifUpwindowSoft){ // 自动弹出软键盘
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		

		// initView must come first: the fetch task writes into the EditTexts found there.
		initView();
		initData();

	}

	private void initData() {
		new AsyncTask<Void, Void, ResponseResult>() {

			@Override
			protected ResponseResult doInBackground(Void... params) {
				return loadUserInfo(params);
			}

			@Override
			protected void onPostExecute(ResponseResult result) {
				showUserInfo(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = UiHelper.showLoadingDialog(activity);
			}

			// Runs on the UI thread from onPostExecute. Any status other than httpOk, including
			// the jsonError set on a parse failure, only shows a server error toast and leaves
			// every box empty.
			protected void showUserInfo(ResponseResult result) {
				super.onPostExecute(result);
				dialog.dismiss();
				if (result.getStatus() == HttpHelper.httpOk) {
					User user = (User) result.getResultObject();
					// The phone box shows the stored user_name preference, not a value from the
					// response.
					String name = PreferenceUtil.getString(context, "user_name");
					phone.setText(name);
					// Each optional field is skipped when missing or when it holds the text null,
					// which org.json getString returns for a JSON null, so that word never lands
					// in a box.
					if (user.getBackupPhone() != null && !user.getBackupPhone().equalsIgnoreCase("null")) {
						bakPhone.setText(user.getBackupPhone());
					}
					if (user.getEmail() != null && !user.getEmail().equalsIgnoreCase("null")) {
						email.setText(user.getEmail());
					}
					if (user.getWeichat() != null && !user.getWeichat().equalsIgnoreCase("null")) {
						weichat.setText(user.getWeichat());
					}
					if (user.getQq() != null && !user.getQq().equalsIgnoreCase("null")) {
						qq.setText(user.getQq());
					}
					if (user.getNickName() != null && !user.getNickName().equalsIgnoreCase("null")) {
						nickname.setText(user.getNickName());
						// Moves the cursor past the last character so typing appends to the loaded
						// nickname.
						nickname.setSelection(nickname.getText().length());
						nickname.setFocusable(true);
					}
					if (user.getWeibo() != null && !user.getWeibo().equalsIgnoreCase("null")) {
						weibo.setText(user.getWeibo());
					}
				} else {
					UiHelper.showServerErrorToast(activity);
				}
			}

			// Runs off the UI thread. Reads the traveler object, then its nested user object. A
			// missing status, traveler or user key throws JSONException and yields a jsonError
			// result with the exception text. A status other than httpOk returns the default
			// ResponseResult with no User attached.
			protected ResponseResult loadUserInfo(Void... params) {
				ResponseResult result = new ResponseResult();
				try {
					String url = ApiUrls.travelerUrlPrefix;
					String userId = PreferenceUtil.getString(activity, "user_id");
					String accessToken = PreferenceUtil.getAccessToken(activity);
					String traveller = url + userId;
					JSONObject resultObj = HttpHelper.requestJson(traveller, "GET", null, accessToken,
							"UTF-8");
					Integer status = resultObj.getInt(HttpHelper.STATUS_KEY);
					if (status.intValue() == HttpHelper.httpOk) {
						result = new ResponseResult(status.intValue(), resultObj.getString(HttpHelper.MESSAGE_KEY));
						User u = new User();
						resultObj = resultObj.getJSONObject("traveler");
						if (resultObj.has("backupPhone")) {
							u.setBackupPhone(resultObj.getString("backupPhone"));
						}
						if (resultObj.has("email")) {
							u.setEmail(resultObj.getString("email"));
						}
						if (resultObj.has("qq")) {
							u.setQq(resultObj.getString("qq"));
						}
						if (resultObj.has("weichat")) {
							u.setWeichat(resultObj.getString("weichat"));
						}
						if (resultObj.has("weibo")) {
							u.setWeibo(resultObj.getString("weibo"));
						}
						resultObj = resultObj.getJSONObject("user");
						if (resultObj.has("phoneNumber")) {
							// Only the presence of phoneNumber is checked; the value kept is the
							// stored user_name preference.
							u.setPhoneNumber(PreferenceUtil.getString(context, "user_name"));
						}
						if (resultObj.has("nickName")) {
							u.setNickName(resultObj.getString("nickName"));
						}
						result.setResultObject(u);
					}
				} catch (JSONException e) {
					result = new ResponseResult(HttpHelper.jsonError, e.toString());
				}
				return result;
			}
		}.execute();
	}

	private void initView() {
		nickname = (EditText) findViewById(R.id.user_info_nickname);
		phone = (EditText) findViewById(R.id.user_info_phone);
		bakPhone = (EditText) findViewById(R.id.user_info_bak_phone);
		qq = (EditText) findViewById(R.id.user_info_qq);
		weichat = (EditText) findViewById(R.id.user_info_weichat);
		email = (EditText) findViewById(R.id.user_info_email);
		weibo = (EditText) findViewById(R.id.user_info_weibo);
		submit = (LinearLayout) findViewById(R.id.user_info_submit_btn);
		submit.setOnClickListener(this);
		nickname.requestFocus();
	}

	/**
	 * An empty nickname only shows a toast and sends nothing. Otherwise only non-empty boxes enter
	 * the request map, so a box the user cleared is left out of the PUT rather than sent empty;
	 * with nickname and qq filled and the rest blank, the map holds exactly those two keys.
	 */
	public void submit() {
		if (nickname.length() <= 0) {
			UiHelper.showShortToast(activity, "");
		} else {
			// final so the anonymous task below can read it from its background thread.
			final HashMap<String, Object> m = new HashMap<String, Object>();
			if (nickname.length() > 0) {
				m.put("nickname", nickname.getText());
			}
			if (bakPhone.length() > 0) {
				m.put("backupPhone", bakPhone.getText());
			}
			if (weichat.length() > 0) {
				m.put("weichat", weichat.getText());
			}
			if (qq.length() > 0) {
				m.put("qq", qq.getText());
			}
			if (email.length() > 0) {
				m.put("email", email.getText());
			}
			if (weibo.length() > 0) {
				m.put("weibo", weibo.getText());
			}

			new AsyncTask<Void, Void, ResponseResult>() {
				Dialog progressDialog;

				@Override
				protected ResponseResult doInBackground(Void... params) {
					return submitUserInfo(params);
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					onSubmitResult(result);
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressDialog = UiHelper.showLoadingDialog(activity);
				}

				// On success a BROADCAST_MAIN_RECEIVER broadcast carries type 0 and the current
				// nickname, and nick_name is saved to preferences; the server message is toasted
				// whether or not the call succeeded.
				protected void onSubmitResult(ResponseResult result) {
					super.onPostExecute(result);
					progressDialog.dismiss();
					if (result.isOK()) {
						Intent i = new Intent();
						i.setAction("BROADCAST_MAIN_RECEIVER");
						i.putExtra("type", 0);
						i.putExtra("nickName", nickname.getText().toString());
						activity.sendBroadcast(i);
						PreferenceUtil.saveString(UserInfoActivity.this.activity, "nick_name",
								nickname.getText().toString());
					}
					UiHelper.showShortToast(activity, result.getMessage());
				}

				protected ResponseResult submitUserInfo(Void... params) {
					ResponseResult result = new ResponseResult();
					try {
						String userId = PreferenceUtil.getString(activity, "user_id");
						String accessToken = PreferenceUtil.getAccessToken(activity);
						JSONObject resultObj = HttpHelper.requestJson(ApiUrls.travelerUrlPrefix + userId,
								"PUT", m, accessToken, "UTF-8");
						// getInt throws when the status key is absent, turning the reply into a
						// jsonError result; when the message key is missing, the default
						// ResponseResult from the start of the method is returned.
						Integer status = resultObj.getInt(HttpHelper.STATUS_KEY);
						if (resultObj.has(HttpHelper.MESSAGE_KEY)) {
							if (resultObj.has(HttpHelper.STATUS_KEY) && resultObj.has(HttpHelper.MESSAGE_KEY)) {
								result = new ResponseResult(resultObj.getInt(HttpHelper.STATUS_KEY),
										resultObj.getString(HttpHelper.MESSAGE_KEY));
							} else {
								result = ResponseResult.defaultResult();
							}
						}
					} catch (JSONException e) {
						result = new ResponseResult(HttpHelper.jsonError, e.toString());
					}
					return result;
				}
			}.execute();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the load dialog if the screen is left while the fetch is still running.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_submit_btn:
			// 提交
			submit();
			break;

		default:
			break;
		}
	}

	public void onResume() {
		super.onResume();
		// 友盟 用户访问记录
		MobclickAgent.onPageStart("游客－个人中心－联系方式");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		// 友盟 用户访问记录
		MobclickAgent.onPageEnd("游客－个人中心－联系方式");
		MobclickAgent.onPause(this);
	}
}
