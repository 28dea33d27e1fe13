/*
 * A contact screen that offers a phone call or a chat with customer service. onCreate first
 * obtains the Alibaba IM kit for the stored auto-login user id and app key, so it is ready before
 * any click. initView then routes the call icon and both chat rows to onClick. A call opens
 * CallPhonePopupWindow with no listener, so the popup handles both numbers itself. A chat needs a
 * logged-in user and otherwise opens LoginActivity.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

public class ContactUsActivity extends Activity implements View.OnClickListener {

	private CallPhonePopupWindow callPhonePopupWindow;
	private Activity activity = this;
	private ImageView calllUs;
	YWIMKit mIMKit;
	LinearLayout smskefuOne;
	LinearLayout smskefuTwo;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIMKit = (YWIMKit) YWAPI.getIMKitInstance(IMAutoLoginInfoStoreUtil.getLoginUserId(), IMAutoLoginInfoStoreUtil.getAppkey());
		ActionBarHelper.setupActionBar(this, getResources().getString(R.string.service_contact_service), null, null);
		setContentView(R.layout.service_contact_us_activity);
		initView();
	}

	void initView(){
		calllUs = (ImageView)findViewById(R.id.call_us);
		calllUs.setOnClickListener(this);
		smskefuOne = (LinearLayout)findViewById(R.id.contact_sms_minmin);
		smskefuTwo = (LinearLayout)findViewById(R.id.contact_sms_lingling);
		smskefuOne.setOnClickListener(this);
		smskefuTwo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.call_us){
			// A new popup is built on every tap of the call icon and anchored at the bottom of the
			// screen.
			callPhonePopupWindow = new CallPhonePopupWindow(this, null);
			//显示窗口
			callPhonePopupWindow.showAtLocation((View) this.findViewById(R.id.call_us), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
		}else if(v.getId() == R.id.contact_sms_minmin||v.getId() ==R.id.contact_sms_lingling){
			// Both chat rows take the same path and open the same service contact.
			if(PreferenceUtil.isLoggedIn(activity)) {
				EServiceContact contact = new EServiceContact("示例_客服", 159995160);
				startActivity(mIMKit.getChattingActivityIntent(contact));
			}else{
				startActivity(new Intent(activity, LoginActivity.class));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent pairs this page start with the onPageEnd call in onPause by the same
		// page name.
		MobclickAgent.onPageStart("游客－咨询客服");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("游客－咨询客服");
		MobclickAgent.onPause(this);
	}
}
