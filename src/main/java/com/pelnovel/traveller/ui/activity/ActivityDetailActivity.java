/*
 * Shows an activity's web page in a JavaScript-enabled WebView with pull-to-refresh, plus sign-up,
 * contact and share controls. onCreate first calls getExtras to resolve the title, URL and
 * activity id from the launching Intent. getExtras may start a background fetch that fills
 * activity_, and the WebView is loaded only after it returns. Clicks from the layout buttons, the
 * custom action bar and the share popup all arrive at the single onClick. onClick builds its share
 * text from activity_ when present and from title otherwise.
 */
package com.pelnovel.traveller.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Action;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.ui.activity.refresh.PullRefreshLayout;
import com.pelnovel.traveller.ui.listener.WebViewRefresher;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Kept as an alias so anonymous classes such as the AsyncTask can refer to this Activity.
	 */
	private Activity activity = this;
	public WebView webview;
	private PullRefreshLayout swipeLayout; // webview refresh
	String title = "";
	String url;
	Dialog dialog;
	IWXAPI api;
	/**
	 * The app's activity bean, not an Android Activity. It stays null until the Intent supplies it
	 * or loadingData fills it, and it decides whether the action-bar title and share text use
	 * country, city and title.
	 */
	private com.pelnovel.traveller.bean.Activity activity_;
	LinearLayout signLL;
	LinearLayout contactLL;
	Long activityId;
	private Context mContext=this;

	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The WeChat API handle is created first so share clicks can pass it to
		// SharePopupWindow.shareweixin.
		api = WXAPIFactory.createWXAPI(activity, "", true);
		api.registerApp("");
		// Must run before the page loads, because this is where url is set.
		getExtras();// 获得Intent传参
		setContentView(R.layout.activity_detail_fragment);

		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		swipeLayout = (PullRefreshLayout) findViewById(R.id.swipe_container);

		signLL = (LinearLayout) findViewById(R.id.activity_detail_sign);
		contactLL = (LinearLayout) findViewById(R.id.activity_detail_cotact);

		// An empty header map is passed, so the page loads without extra headers.
		HashMap<String, String> extraHeaders = new HashMap<String, String>();
		WebViewRefresher.loadPage(webview, swipeLayout, url, extraHeaders);
		// The bridge is registered under the JavaScript name "android" and holds a reference to
		// this Activity.
		webview.addJavascriptInterface(new JsBridge(this), "android");
		signLL.setOnClickListener(this);
		contactLL.setOnClickListener(this);

	}

	/**
	 * Accepts two Intent shapes. A push-style launch carries "msgId" and a JSON "extraMap", which
	 * Gson turns into an Action giving title, url and id. Otherwise the Intent carries a
	 * serialized "activity" bean or an "activityId" with a "title". With neither a bean nor a
	 * nonzero id, url stays null. The extras bundle is read without a null check, so the Intent
	 * must carry extras.
	 */
	private void getExtras() {
		Bundle extras = getIntent().getExtras();

		if(extras.getString("msgId")!=null && extras.getString("extraMap")!=null){
			String extraMap = extras.getString("extraMap");
			Action action=new Gson().fromJson(extraMap, Action.class);
			title=action.getTitle();
			url=action.getUrl();
			activityId=action.getActivityId();
			// url is already set at this point; the fetch only fills activity_ for the share text
			// and the sign-up screen.
			loadingData(activityId);
		}else{
			activity_ = (com.pelnovel.traveller.bean.Activity) getIntent().getSerializableExtra("activity");
			// Defaults to 0 when absent, and the branch below treats 0 as no id.
			activityId = getIntent().getLongExtra("activityId", 0);
			if (activity_ != null) {
				// Example: a bean with id 42 gives webviewActivityUrl followed by "42".
				url = ApiUrls.webviewActivityUrl + ""+ activity_.getId();
				title = activity_.getTitle();
			} else {
				if (activityId != 0) {
					title = getIntent().getStringExtra("title");
					url = ApiUrls.webviewActivityUrl + "" + activityId;
					loadingData(activityId);
				}
			}
		}
		// When activity_ came from the Intent, the bar reads "country.city", e.g. "Japan.Kyoto";
		// otherwise it shows title. A bean fetched later by loadingData does not change the bar.
		setActionbar(activity_==null?title:(activity_.getCountry()+"."+activity_.getCity()));
	}

	/**
	 * Fetches the activity JSON on a background thread and stores the parsed bean into activity_
	 * on the UI thread, with a loading dialog shown meanwhile.
	 */
	void loadingData(final Long activityId) {
		new AsyncTask<Void, Void, ResponseResult>() {

			@Override
			protected ResponseResult doInBackground(Void... params) {
				return loadActivity(params);
			}

			@Override
			protected void onPostExecute(ResponseResult result) {
				handleResult(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// 显示加载状态
				dialog = UiHelper.showLoadingDialog(activity);
			}

			// Runs on the UI thread from onPostExecute; activity_ is replaced only when the result
			// reports OK.
			protected void handleResult(ResponseResult result) {
				super.onPostExecute(result);
				dialog.dismiss();
				if (result.isOK()) {
					activity_ = (com.pelnovel.traveller.bean.Activity) result
							.getResultObject();
				}
			}

			// Runs off the UI thread. A 200 status fills status, message and the Gson-parsed
			// "activity" object. Any other status leaves the result as newly constructed, and
			// malformed JSON yields ResponseResult.parseError().
			protected ResponseResult loadActivity(Void... params) {
				ResponseResult result = new ResponseResult();
				try {

					JSONObject jsonObject = HttpHelper.requestJson(
							ApiUrls.activityUrlPrefix + activityId, "GET",
							null, null, "UTF-8");

					Integer status = jsonObject.getInt("status");
					String message = jsonObject.getString("message");

					if (status == 200) {
						JSONObject modelObject = jsonObject
								.getJSONObject("activity");
						Gson gson = new Gson();
						result.setStatus(status);
						result.setMessage(message);
						result.setResultObject(gson.fromJson(
								modelObject.toString(),
								com.pelnovel.traveller.bean.Activity.class));
					}

				} catch (JSONException e) {
					result = ResponseResult.parseError();
				}

				return result;
			}

		}.execute();
	}

	/**
	 * Replaces the standard action bar with a custom view, wires its back, close and share areas
	 * to onClick, and swaps the share icon to the yellow mipmap.
	 */
	private void setActionbar(String title) {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.guide_content_activity_custom_actionbar);

		LinearLayout backLL = (LinearLayout) actionBar
				.getCustomView().findViewById(R.id.guide_action_back);
		LinearLayout closeLL = (LinearLayout) actionBar
				.getCustomView().findViewById(R.id.action_close);
		backLL.setOnClickListener(this);

		TextView titleTV = (TextView) actionBar.getCustomView().findViewById(
				R.id.guide_actionbar_title);

		titleTV.setText(title);

		ImageView shareImg = (ImageView) actionBar.getCustomView()
				.findViewById(R.id.theme_overflow);
		shareImg.setImageResource(R.mipmap.ic_share_yellow);
		LinearLayout shareLL = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.guide_content_share);
		shareLL.setOnClickListener(this);
		closeLL.setOnClickListener(this);

	}

	class JsBridge {
		Activity activity;

		public JsBridge(Activity activity) {
			this.activity = activity;
		}
	}

	/**
	 * A single dispatcher for every click source. The share text is prepared before the switch;
	 * e.g. country "Japan", city "Kyoto" and title "Tea" give "Japan.Kyoto-Tea".
	 */
	@Override
	public void onClick(View v) {
		String sms="";
		// A null title, such as from a missing "title" extra, falls back to the pelnovel_ad
		// string, and the field keeps that fallback.
		title = title == null ? getResources().getString(R.string.pelnovel_ad)
				: title;
		
		
		if (activity_ != null) {
			sms=activity_.getCountry()+ "." +activity_.getCity()+"-"+ activity_.getTitle();
		}else{
			sms=title;
		}
		
		switch (v.getId()) {
		case R.id.activity_detail_cotact:
			startActivity(new Intent(activity, ContactUsActivity.class));
			break;
		case R.id.activity_detail_sign:
			// Sign-up requires a login; without one, the login screen opens instead.
			if (PreferenceUtil.isLoggedIn(activity)) {
				Intent intent = new Intent(this, ActivityHelpSubmitActivity.class);
				Bundle bundle = new Bundle();
                // activity_ is passed as is and may still be null if the fetch has not finished or
                // did not succeed.
                bundle.putSerializable("activity", activity_);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}else {
				startActivity(new Intent(activity, LoginActivity.class));
				break;
			}
		case R.id.guide_action_back:
			// Back steps through the WebView history; only action_close finishes the screen.
			webview.goBack();
			break;
		case R.id.action_close:
			activity.finish();
			break;
		case R.id.guide_content_share:
			this.popShareWindow();
			break;
		// These ids come from the share popup, which was built with this Activity as its click
		// listener. The first case passes scene flag 1 and uses sms as the title; the second
		// passes 0 and uses title.
		case R.id.share_pop_weixin:
			SharePopupWindow.shareweixin(activity,
					1, url, sms,
					sms, api);
			break;
		case R.id.share_pop_weixin_friend:
			SharePopupWindow.shareweixin(activity,
					0, url, title,
					sms, api);
			break;
		default:
			break;
		}

	}

	/**
	 * Shows the share popup at the bottom centre, anchored on the action bar's share icon.
	 */
	private void popShareWindow() {
		SharePopupWindow share = new SharePopupWindow(activity, this);
		share.showAtLocation((View) findViewById(R.id.theme_overflow), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				0, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("游客－活动－详情"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("游客－活动－详情"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}

}
