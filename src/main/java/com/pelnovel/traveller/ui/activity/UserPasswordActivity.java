/*
 * Lets the user change their password by typing the old password and the new one twice. Pressing
 * submit checks the fields locally. It then sends a PUT with the old and new passwords and the
 * stored access token in a background task. If the reply carries an access_token, it is saved as
 * the new logged-in token. The reply message is then shown and the screen closes. The "guide"
 * extra chooses which Umeng page name is recorded in onResume and onPause.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPasswordActivity extends Activity implements View.OnClickListener {

	Activity activity = this;
	LinearLayout submit;
	EditText oldPwdTx, newPwdTx, newPwdCheckTx;
	/**
	 * Read from the intent's "guide" extra, defaulting to false when the extra is absent.
	 */
	Boolean guide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarHelper.setupActionBar(activity, getResources()
				.getString(R.string.home_user_home_change_password), null, null);
		setContentView(R.layout.user_password_activity);
		
		guide = getIntent().getBooleanExtra("guide", false);

		initView();
	}

	private void initView() {
		submit = (LinearLayout) findViewById(R.id.user_password_submit_btn);
		oldPwdTx = (EditText) findViewById(R.id.user_password_old_password);
		newPwdTx = (EditText) findViewById(R.id.user_password_new_pwd);
		newPwdCheckTx = (EditText) findViewById(R.id.user_password_check_pwd);

		submit.setOnClickListener(this);
	}

	// 点击完成按钮提交密码
	void updatePwd() {
		Editable oldPwd = oldPwdTx.getText();
		Editable newPwd = newPwdTx.getText();
		Editable checkPwd = newPwdCheckTx.getText();
		if (oldPwd == null || newPwd == null || checkPwd == null) {
			UiHelper.showShortToast(activity, "请输入完整信息");
		} else if (newPwdTx.length() <= 0 || oldPwdTx.length() <= 0) {
			UiHelper.showShortToast(activity, "请输入新密码");
		} else if (!String.valueOf(newPwd).equals(String.valueOf(checkPwd))) {
			UiHelper.showShortToast(activity, "请确认新密码输入是否一致");
		} else {
			final HashMap<String, Object> requestParams = new HashMap<String, Object>();
			requestParams.put("password", oldPwd);
			requestParams.put("newPassword", newPwd);

			AsyncTask<Void, Void, ResponseResult> task = new AsyncTask<Void, Void, ResponseResult>() {
				Dialog progressDialog;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressDialog = UiHelper.showLoadingDialog(activity);
				}

				@Override
				protected ResponseResult doInBackground(Void... params) {
					return submitPassword(params);
				}

				protected ResponseResult submitPassword(Void... params) {
					ResponseResult responseResult = new ResponseResult();
					try {
						String accessToken = PreferenceUtil
								.getAccessToken(activity);
						JSONObject resultJsonObject = HttpHelper.requestJson(
								ApiUrls.userPasswordUrl, "PUT",
								requestParams, accessToken, "UTF-8");
						// The outer check means a reply without a message key returns the default
						// ResponseResult. A reply that has a message but no status becomes
						// invalidResponse.
						if (resultJsonObject.has(HttpHelper.MESSAGE_KEY)) {
							if (resultJsonObject.has(HttpHelper.STATUS_KEY)
									&& resultJsonObject
											.has(HttpHelper.MESSAGE_KEY)) {
								responseResult = new ResponseResult(
										resultJsonObject
												.getInt(HttpHelper.STATUS_KEY),
										resultJsonObject
												.getString(HttpHelper.MESSAGE_KEY));
								// Saving the returned token keeps later requests authorised under
								// the changed password.
								if (resultJsonObject
										.has("access_token")) {
									String accessTokenNew = resultJsonObject
											.getString("access_token");
									PreferenceUtil.saveLoginStatus(activity,
											true, accessTokenNew);
								}
							} else {
								responseResult = ResponseResult.invalidResponse();
							}
						}
					} catch (JSONException e) {
						// Parse failures are reported as an internal server error, with the
						// exception text as the message.
						responseResult = new ResponseResult(
								HttpHelper.httpInternalServerError,
								e.toString());
					}
					return responseResult;
				}

				@Override
				protected void onPostExecute(ResponseResult result) {
					showResult(result);

				}

				protected void showResult(ResponseResult result) {
					super.onPostExecute(result);
					// The dialog is dismissed, the message shown and the screen closed whatever
					// the result, so after a failure the user must reopen this screen to retry.
					progressDialog.dismiss();

					UiHelper.showShortToast(activity, result.getMessage());
					activity.finish();
				}
			};

			task.execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_password_submit_btn:
			updatePwd();
			break;
		case R.id.action_back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same page name must be passed to onPageEnd in onPause so Umeng pairs the start and
		// end events.
		if(guide){
			MobclickAgent.onPageStart("向导－设置－修改密码");
		}else{
			MobclickAgent.onPageStart("游客－个人中心－修改密码");
			
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		if(guide){
			MobclickAgent.onPageEnd("向导－设置－修改密码");
		}else{
			MobclickAgent.onPageEnd("游客－个人中心－修改密码");
		}
		MobclickAgent.onPause(this);
	}
}
