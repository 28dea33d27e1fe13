/*
 * Screen where a user asks for a password-reset verification code by phone number. Picking a
 * country opens ChooseCountryActivity with request code 12, and its result fills the country name
 * and dialling code. Tapping the code button validates the number and sends a GET with the phone
 * number and country code. On success a 60-second countdown runs: oneSecondThread is posted to
 * timeHandler as a Runnable, so it runs on the main thread, decrements time and sends a delayed
 * message whose handler updates the label and posts the runnable again. onDestroy sets
 * terminateCount and clears the handler queue to stop the loop.
 */
package com.pelnovel.traveller.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.util.Constants;
import com.pelnovel.traveller.util.HttpUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.pelnovel.traveller.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {
	

	private Activity activity = this;
	
	//界面元素
	TextView countryName;
	LinearLayout chooseCountry;
	EditText phoneInput;
	LinearLayout checkCodeBtn;
	EditText countryCode;
	TextView sendCodeTx;
	
	//验证码有效时间
	int time = 60;
	
	/**
	 * Set on destroy to stop the countdown even while time is still above zero.
	 */
	boolean terminateCount=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setActionbar();
        setScreenState();
		setContentView(R.layout.forget_password_activity);

		countryName = (TextView)findViewById(R.id.register_country_name);
		checkCodeBtn = (LinearLayout)findViewById(R.id.check_code);
		chooseCountry = (LinearLayout)findViewById(R.id.register_choose_country);
		phoneInput = (EditText)findViewById(R.id.register_phone_input);

		countryCode = (EditText)findViewById(R.id.register_country_code);
		sendCodeTx = (TextView)findViewById(R.id.send_code_text);

		checkCodeBtn.setOnClickListener(this);
		chooseCountry.setOnClickListener(this);
	}

	/**
	 * 设置actionbar的内容
	 */
	private void setActionbar() {
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.simple_actionbar_custom_title);

        LinearLayout btn_back = (LinearLayout) actionbar.getCustomView().
                findViewById(R.id.action_back);
        btn_back.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.abc_title);
        title.setText(getResources().getString(R.string.forget_password_text));
    }

    /**
     * 设置透明状态栏和导航栏
     */
    @TargetApi(19)
    private void setScreenState() {
        // The translucent status and navigation flags exist only from API 19, hence this check
        // alongside @TargetApi.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//设置透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); //设置透明导航栏
        }
    }
	
	@SuppressLint("NewApi")
	private void sendCode(){
			final String username_ = phoneInput.getText().toString().trim();
			final String countryCode_ = countryCode.getText().toString().trim();

			// Util.isMobile checks the number against the country code; an invalid number shows a
			// toast and sends no request.
			if(!Util.isMobile(countryCode_, username_)){
				UiHelper.showShortToast(activity, "请输入正确的手机号码");
			}else{
				new AsyncTask<Void, Void, ResponseResult>() {
					Dialog dialog;

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						dialog = UiHelper.showLoadingDialog(activity);
						// The button stays disabled during the request; it is enabled again on
						// failure, on cancel, or when the countdown ends.
						checkCodeBtn.setEnabled(false);
					}

					@Override
					protected void onPostExecute(ResponseResult responseResult) {
						super.onPostExecute(responseResult);
						UiHelper.showLongToast(activity, responseResult.getMessage());
						if(!responseResult.isOK()){
							checkCodeBtn.setEnabled(true);
						}else{
							// Clearing the flag lets the runnable and handler conditions pass
							// again for a second request.
							terminateCount = false;
							// 重新开始倒计时
							time = 60;
							// Worked example: with time at 60 the runnable sets it to 59 and sends
							// a message one second later, so the label shows 59 down to 1 and then
							// resets when time reaches 0.
							timeHandler.post(oneSecondThread);
							// Once a code has been sent the phone field can no longer take focus.
							phoneInput.setFocusable(false);
							checkCodeBtn.setBackgroundColor(getResources().getColor(R.color.bg_gray));
						}
						dialog.dismiss();
					}

					@Override
					protected void onCancelled() {
						super.onCancelled();
						checkCodeBtn.setEnabled(true);
					}

					@Override
					protected ResponseResult doInBackground(Void... voids) {
						ResponseResult result = null;
						try {
							JSONObject jsonObject = HttpUtil.get(Constants.FORGET_PASSWORD_SENDCODE + "?phoneNumber=" + username_ + "&countryCode=" + countryCode_, null);
							// Status arrives as a string and is converted with Integer.valueOf; a
							// missing status or message key throws JSONException and yields a
							// server-error result.
							String status = jsonObject.getString("status");
							String message = jsonObject.getString("message");
							result = new ResponseResult(Integer.valueOf(status), message);
						} catch (JSONException e) {
							result = ResponseResult.serverError();
						}
						return result;
					}
				}.execute();
			}
	}
	
	// 改变button 上的文字
	Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// While seconds remain it shows msg.arg1 and schedules the next tick; once time
			// reaches 0 or the flag is set it restores the label and enables the button again.
			if (time>0&&!terminateCount){
				sendCodeTx.setText("验证码过期剩余"
						+ msg.arg1 + "s");
				timeHandler.post(oneSecondThread);
			}else{
				sendCodeTx.setText(getResources().getString(
						R.string.check_code_text));
				checkCodeBtn.setEnabled(true);
			}
		}
	};
	// 设置线程每秒更新一次界面
	Thread oneSecondThread = new Thread(new Runnable() {

		@Override
		public void run() {
			try {
				// Same guard as in handleMessage, checked again so a stop between ticks sends no
				// further message.
				if (time > 0 && !terminateCount) {
					time--;
					Message msg = new Message();
					msg.arg1 = time;
					// 延迟1秒发送，单位毫秒
					timeHandler.sendMessageDelayed(msg, 1000);
				}
			} catch (Exception e) {
			}
		}
	});
	
	@Override
	protected void onDestroy() {
		terminateCount = true;
		// Removes every pending message and posted runnable so no tick updates views after the
		// activity is destroyed.
		timeHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Matches the request code used when onClick opens ChooseCountryActivity.
		case 12:
			if (resultCode == RESULT_OK) {
				// The chosen country comes back as the countryName and countryNumber extras; the
				// number fills the country-code field.
				Bundle bundle = data.getExtras();
				String country = bundle.getString("countryName");
				String code = bundle.getString("countryNumber");

				countryCode.setText(code);
				countryName.setText(country);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
			case R.id.register_choose_country:
				Intent intent = new Intent(this, ChooseCountryActivity.class);
				startActivityForResult(intent, 12);
				break;
			case R.id.check_code:
				sendCode();
				break;
            // The back view in the custom action bar closes this screen.
            case R.id.action_back:
                activity.finish();
                break;
		}
	}
}
