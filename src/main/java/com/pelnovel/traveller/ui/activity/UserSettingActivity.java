/*
 * Settings screen with three rows: change password, about page and logout. The "guide" flag from
 * the launching intent is passed on to the password screen, and it also picks the page name
 * reported to the analytics agent in onResume and onPause. Logout asks for confirmation. It then
 * clears stored user data, broadcasts a type 0 message, opens the login screen and closes this
 * one.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.ConfirmDialog;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

public class UserSettingActivity extends Activity implements View.OnClickListener {
	LinearLayout _logout;
	LinearLayout aboutUs;
	LinearLayout changePassword;
	Activity activity = this;
	Boolean guide;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarHelper
				.setupActionBar(activity,
						getResources()
								.getString(R.string.home_user_home_setting),
						null, null);
		setContentView(R.layout.user_home_setting);
		// Defaults to false when the extra is absent; it is kept as a field because onClick,
		// onResume and onPause all read it.
		guide = getIntent().getBooleanExtra("guide", false);
		initView();
	}

	private void initView() {
		_logout = (LinearLayout) findViewById(R.id.logout); 
		changePassword= (LinearLayout) findViewById(R.id.user_home_password); 
		aboutUs= (LinearLayout) findViewById(R.id.user_home_about); 
		_logout.setOnClickListener(this);
		changePassword.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// initView registers no view with this id, so this case runs only if some other view with
		// that id is wired to this listener.
		case R.id.action_back:
			finish();
			break;
		case R.id.user_home_password:
			Intent intent = new Intent(activity, UserPasswordActivity.class);
			intent.putExtra("guide", guide);
			startActivity(intent);
			break;
		case R.id.user_home_about:
			intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewAboutUsUrl);
			intent.putExtra("title", "");
			activity.startActivity(intent);
			break;

		case R.id.logout:
			ConfirmDialog dialog = new ConfirmDialog() {
				@Override
				public void onConfirm() {
					// Stored user data is cleared first, then the BROADCAST_MAIN_RECEIVER action
					// goes out with type 0, and only then does the login screen replace this one.
					PreferenceUtil.clearUserData(activity);
					Intent intent = new Intent();
					intent.setAction("BROADCAST_MAIN_RECEIVER");
					intent.putExtra("type", 0);
					activity.sendBroadcast(intent);
					activity.startActivity(new Intent(activity, LoginActivity.class));
					activity.finish();
				}

				@Override
				public void onCancel() {
				}
			};
			dialog.showConfirmDialog(activity, _logout, "",
					"确定退出登录吗?");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart and onPageEnd need the same page name, so onResume and onPause branch on
		// guide in the same way.
		if (guide) {
			MobclickAgent.onPageStart("");
		} else {
			MobclickAgent.onPageStart("游客－个人中心－设置");
		}
		MobclickAgent.onResume(this); 
	}

	@Override
	public void onPause() {
		super.onPause();
		if (guide) {
			MobclickAgent.onPageEnd("");
		} else {
			MobclickAgent.onPageEnd("游客－个人中心－设置");
		}
		MobclickAgent.onPause(this);
	}

}
