/*
 * Shows the travellers of an order as read-only rows and can hand the names and phones back to the
 * caller. initData reads the travellers map and isGuide flag from the intent before initView
 * builds one row per map entry through createPersonInputLayout, which gives each row two
 * consecutive numeric view ids. The collecting listener built in initView walks those ids in
 * pairs, gathers non-blank name and phone pairs into the map, and finishes with result code 401
 * and the map as a serializable extra.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;

public class UserOrderDetailTravellerInfoActivity extends Activity {

	Context mContext = this;
	Activity activity = this;
	LinearLayout travellerItems;
	LinearLayout wrap;
	/**
	 * Last view id handed out; rows use ids 1 and 2, then 3 and 4, and so on, so loop is always
	 * twice the row count.
	 */
	int loop = 0;
	Button add;
	TextView count;
	/**
	 * Keyed by name, so two travellers with the same name collapse into one entry, with the later
	 * phone kept.
	 */
	HashMap<String, String> travellers = new HashMap<String, String>();
	/**
	 * Defaults to true when the intent lacks the extra; when true, the phone line of each row is
	 * hidden.
	 */
	boolean isGuide = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.guide_order_step_input_traveller_info);
		// initData must run first, since initView builds rows from the travellers map it loads.
		initData();
		initView();
		setData();
	}

	private void initView() {
		View.OnClickListener submitListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (travellers == null) {
					travellers = new HashMap<String, String>();
				}
				// Reads ids in pairs: with i at 0 it looks up name id 1 and phone id 2; the inner
				// increment plus the loop's own step then move i to 2, giving ids 3 and 4. With
				// loop at 2 that second pass finds no views, and the null checks skip it.
				for (int i = 0; i <= loop; i++) { // 收集出行人信息
					EditText name = (EditText) findViewById(i + 1);
					i++;
					EditText phone = (EditText) findViewById(i + 1);

					// A pair counts only if both texts are non-blank after trimming; the untrimmed
					// text is what gets stored.
					if (name != null && phone != null && name.getText() != null
							&& !name.getText().toString().trim().equals("") && phone.getText() != null
							&& !phone.getText().toString().trim().equals("")) {
						travellers.put(name.getText().toString(), phone.getText().toString());
					}
				}
				if (travellers.size() <= 0) {
					UiHelper.showShortToast(mContext, "请输入出行人完整信息或添加旅游者信息");
				} else {
					Intent intent = new Intent(mContext, GuideOrderStepServiceActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("travellers", travellers);
					intent.putExtras(bundle);
					// The caller receives the map in onActivityResult with result code 401.
					setResult(401, intent);
					UserOrderDetailTravellerInfoActivity.this.finish();
				}
			}
		};
		add = (Button) findViewById(R.id.order_select_travel_info_add);
		travellerItems = (LinearLayout) findViewById(R.id.order_select_travel_info_loop);
		wrap = (LinearLayout) findViewById(R.id.guide_order_input_traveller_wrap);
		count = (TextView) findViewById(R.id.order_select_travel_info_count);

		// With the add button hidden, rows come only from the intent map.
		add.setVisibility(View.GONE);

		ActionBarHelper.setupActionBar(activity,
				getResources().getString(R.string.order_select_service_traveller_info), null, null);

		if (travellers != null && travellers.size() > 0) {
			int i = 0;
			// HashMap iteration has no fixed order, so rows may not follow the order in which the
			// caller filled the map.
			for (Iterator iterator = travellers.keySet().iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				createPersonInputLayout(key, i, travellers.get(key));
				i++;
			}
		}
	}

	private void initData() {
		travellers = (HashMap) getIntent().getSerializableExtra("travellers");
		isGuide = getIntent().getBooleanExtra("isGuide", true);
	}

	/**
	 * 增加出行人
	 */
	private void setData() {
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing nulls adds a row with empty name and phone text, which still uses up two
				// ids.
				createPersonInputLayout(null, null, null);
			}
		});
	}

	/**
	 * Builds one row as a vertical block of two horizontal lines, each a fixed-width label beside
	 * a single-line text that is cut with an ellipsis at the end. The name view takes the next id
	 * and the phone view the one after, the pairing the collecting listener relies on.
	 */
	private void createPersonInputLayout(String key, Integer i, String value) {
		// 定义一个LinearLayout类型对象：linerLayout
		loop++;
		LinearLayout.LayoutParams passengerLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout linerLayout = new LinearLayout(this);
		linerLayout.setLayoutParams(passengerLP);
		linerLayout.setLayoutDirection(LinearLayout.HORIZONTAL);
		linerLayout.setHorizontalGravity(LinearLayout.HORIZONTAL);
		linerLayout.setBackgroundColor(Color.WHITE);

		LinearLayout.LayoutParams contatasLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		LinearLayout userContactsLayout = new LinearLayout(this);
		userContactsLayout.setLayoutParams(contatasLP);
		userContactsLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams contactInfoWrapLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Shared by both inner lines and reused when the row is added to wrap: 20 px left and
		// right, 10 px top and bottom.
		contactInfoWrapLP.setMargins(20, 10, 20, 10);
		LinearLayout contactInfoWrap = new LinearLayout(this);
		contactInfoWrap.setLayoutParams(contactInfoWrapLP);
		contactInfoWrap.setOrientation(LinearLayout.HORIZONTAL);

		TextView contactInfoLable = new TextView(this);
		contactInfoLable.setText("");
		contactInfoLable.setPadding(10, 0, 0, 0);
		contactInfoLable.setWidth(200);
		contactInfoLable.setGravity(4);
		contactInfoLable.setTextSize(16);

		final TextView userContactName = new TextView(this);
		userContactName.setId(loop);
		userContactName.setWidth(560);
		userContactName.setLines(1);
		userContactName.setTextSize(14);
		userContactName.setEllipsize(TextUtils.TruncateAt.END);
		LinearLayout.LayoutParams etLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		userContactName.setLayoutParams(etLP);
		if (key != null) {
			userContactName.setText(key);
		}

		contactInfoWrap.addView(contactInfoLable);
		contactInfoWrap.addView(userContactName);

		userContactsLayout.addView(contactInfoWrap);

		LinearLayout contactInfoWrap2 = new LinearLayout(this);
		contactInfoWrap2.setLayoutParams(contactInfoWrapLP);
		contactInfoWrap2.setOrientation(LinearLayout.HORIZONTAL);

		TextView userContactPhoneLable = new TextView(this);
		userContactPhoneLable.setText("");
		userContactPhoneLable.setPadding(10, 0, 0, 0);
		userContactPhoneLable.setWidth(200);
		userContactPhoneLable.setGravity(4);
		userContactPhoneLable.setTextSize(16);

		loop++;
		final TextView userContactPhone = new TextView(this);
		userContactPhone.setHint("");
		userContactPhone.setId(loop);
		userContactPhone.setWidth(560);
		userContactPhone.setLines(1);
		userContactPhone.setTextSize(14);
		userContactPhone.setEllipsize(TextUtils.TruncateAt.END);
		LinearLayout.LayoutParams et2LP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		userContactPhone.setLayoutParams(et2LP);
		if (value != null) {
			userContactPhone.setText(value);
		}

		contactInfoWrap2.addView(userContactPhoneLable);
		contactInfoWrap2.addView(userContactPhone);

		userContactsLayout.addView(contactInfoWrap2);

		// In guide mode the phone label and text are hidden but keep their id and any preset
		// value.
		if (isGuide) {
			userContactPhoneLable.setVisibility(View.GONE);
			userContactPhone.setVisibility(View.GONE);
		}

		linerLayout.addView(userContactsLayout);

		wrap.addView(linerLayout, contactInfoWrapLP);

		// Each row adds two to loop, so halving gives the row count; three rows leave loop at 6,
		// shown as 3.
		count.setText("所有出行人: 共" + (loop / 2) + "");

	}

	protected void onResume() {
		super.onResume();
		// 友盟 用户访问记录
		MobclickAgent.onPageStart("UserOrderDetailTravellerInfoActivity");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		// 友盟 用户访问记录
		MobclickAgent.onPageEnd("UserOrderDetailTravellerInfoActivity");
		MobclickAgent.onPause(this);
	}
}
