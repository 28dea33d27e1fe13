/*
 * Shows a help screen of nineteen tappable question rows plus a back arrow, and opens each
 * question's answer as a web page. onCreate inflates the layout, looks up every row and registers
 * the activity itself as their single click listener. onClick then picks the row by view id and
 * starts WebViewActivity with that row's ApiUrls address and a Chinese heading. onResume and
 * onPause report the page's visible period to the Umeng analytics agent under a fixed page name.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.util.ApiUrls;
import com.umeng.analytics.MobclickAgent;

public class OrderRemindActivity extends Activity implements View.OnClickListener
{
	/**
	 * Holds this activity so the click handler can use it as the Context for every Intent it
	 * builds and starts.
	 */
	private Activity activity =this;
	ImageView back;
	/**
	 * One field per help row; each id looked up in onCreate must exist in order_remind_activity,
	 * otherwise findViewById returns null and the setOnClickListener call below throws a
	 * NullPointerException.
	 */
	LinearLayout service1,service2,service3,service4,service5,service6,service7,service8,service9,service10,service11,
	service12,service13,service14,service15,service16,service17,service18,service19;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The content view has to be set before any findViewById call, because the lookups search
		// this inflated layout.
		this.setContentView(R.layout.order_remind_activity);
		back = (ImageView) findViewById(R.id.action_back_image);
		service1 = (LinearLayout)findViewById(R.id.order_remind_1);//平台介绍
		service2 = (LinearLayout)findViewById(R.id.order_remind_2);//谁可以成为向导
		service3 = (LinearLayout)findViewById(R.id.order_remind_3);//预定流程
		service4 = (LinearLayout)findViewById(R.id.order_remind_4);//谁来制定行程
		service5 = (LinearLayout)findViewById(R.id.order_remind_5);//费用怎么算
		service6 = (LinearLayout)findViewById(R.id.order_remind_6);//汽车油费
		service7 = (LinearLayout)findViewById(R.id.order_remind_7);//停车费
		service8 = (LinearLayout)findViewById(R.id.order_remind_8);//景区门票
		service9 = (LinearLayout)findViewById(R.id.order_remind_9);//接送机
		service10 = (LinearLayout)findViewById(R.id.order_remind_10);//服务超时
		service11 = (LinearLayout)findViewById(R.id.order_remind_11);//行程取消
		service12 = (LinearLayout)findViewById(R.id.order_remind_12);//住宿怎么解决
		service13 = (LinearLayout)findViewById(R.id.order_remind_13);//是否和虎伴一起吃饭
		service14 = (LinearLayout)findViewById(R.id.order_remind_14);//酒店怎么定
		service15 = (LinearLayout)findViewById(R.id.order_remind_15);//服务质量如何保障
		service16 = (LinearLayout)findViewById(R.id.order_remind_16);//行程中发生意外怎么办
		service17 = (LinearLayout)findViewById(R.id.order_remind_17);//出现纠纷怎么办
		service18 = (LinearLayout)findViewById(R.id.order_remind_18);//虎伴没出现怎么办
		service19 = (LinearLayout)findViewById(R.id.order_remind_19);//为什么要买保险


		// The back arrow and all nineteen rows share this one listener, so which view was tapped
		// is resolved only by its id in onClick.
		back.setOnClickListener(this);
		service1.setOnClickListener(this);
		service2.setOnClickListener(this);
		service3.setOnClickListener(this);
		service4.setOnClickListener(this);
		service5.setOnClickListener(this);
		service6.setOnClickListener(this);
		service7.setOnClickListener(this);
		service8.setOnClickListener(this);
		service9.setOnClickListener(this);
		service10.setOnClickListener(this);
		service11.setOnClickListener(this);
		service12.setOnClickListener(this);
		service13.setOnClickListener(this);
		service14.setOnClickListener(this);
		service15.setOnClickListener(this);
		service16.setOnClickListener(this);
		service17.setOnClickListener(this);
		service18.setOnClickListener(this);
		service19.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		// Ids without a case, such as the layout's other views, reach no branch and are ignored.
		switch(v.getId()){
		case R.id.action_back_image:
			// Closing the activity returns the user to whatever screen started it.
			this.finish();
			break;
		case R.id.order_remind_1:
			// Every row case repeats this pattern: a fresh Intent carrying the page address under
			// the key "url" and a heading under the key "title". Because all nineteen cases share
			// these two keys, renaming either one means changing it in every case. For example,
			// tapping order_remind_6 starts WebViewActivity with ApiUrls.webviewGasFeeUrl and the
			// title 汽车油费怎么算.
			intent =new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewWhoAreWeUrl);
			intent.putExtra("title", "云帆旅行是什么");
			activity.startActivity(intent);
			break;
		case R.id.order_remind_2:
			intent =new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewPartenerUrl);
			intent.putExtra("title", "什么人可以成为云帆旅行的向导");
			activity.startActivity(intent);
			break;
		case R.id.order_remind_3:
			intent =new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewOrderProcessUrl);
			intent.putExtra("title", "预订流程什么样");
			activity.startActivity(intent);
			break;
		case R.id.order_remind_4:
			intent =new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewPlanUrl);
			intent.putExtra("title", "谁来制定行程");
			activity.startActivity(intent);
			break;
		case R.id.order_remind_5:
			intent =new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewFeeUrl);
			intent.putExtra("title", "费用怎么算");
			activity.startActivity(intent);
			break;
		case R.id.order_remind_6:
			intent =new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewGasFeeUrl);
			intent.putExtra("title", "汽车油费怎么算");
			activity.startActivity(intent);
			break;
		case R.id.order_remind_7:
			intent =new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewCarFeeUrl);
			intent.putExtra("title", "停车和过路费怎么算");
			activity.startActivity(intent);
			break;
		case R.id.order_remind_8:
			intent =new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewTicketUrl);
			intent.putExtra("title", "景区门票怎么算");
			activity.startActivity(intent);
			break;
		case R.id.order_remind_9:
			intent =new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewPickupUrl);
			intent.putExtra("title", "接送机怎么算");
			activity.startActivity(intent);
			break;
		case R.id.order_remind_10:
			intent =new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewExpireFeeUrl);
			intent.putExtra("title", "服务超时怎么算");
			activity.startActivity(intent);
			break;
		case R.id.order_remind_11:
			intent =new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewCancelUrl);
			intent.putExtra("title", "行程取消了怎么办");
			activity.startActivity(intent);
			break;
		case R.id.order_remind_12:
			intent =new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewAccommodationUrl);
			intent.putExtra("title", "住宿怎么解决");
			activity.startActivity(intent);
			break;
			
		case R.id.order_remind_13:
			intent =new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewMealUrl);
			intent.putExtra("title", "是否和虎伴一起吃饭");
			activity.startActivity(intent);
			break;
		case R.id.order_remind_14:
			intent =new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewHotelUrl);
			intent.putExtra("title", "酒店怎么定");
			activity.startActivity(intent);
			break;
		case R.id.order_remind_15:
			intent =new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewGuaranteeUrl);
			intent.putExtra("title", "服务质量如何保障");
			activity.startActivity(intent);
			break;
		case R.id.order_remind_16:
			intent =new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewExpectionUrl);
			intent.putExtra("title", "行程中发生意外怎么办");
			activity.startActivity(intent);
			break;
		case R.id.order_remind_17:
			intent =new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewDisputeUrl);
			intent.putExtra("title", "出现纠纷怎么办");
			activity.startActivity(intent);
			break;
		case R.id.order_remind_18:
			intent =new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewDisappearUrl);
			intent.putExtra("title", "虎伴没有出现我怎么办");
			activity.startActivity(intent);
			break;
		case R.id.order_remind_19:
			intent =new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.webviewWhyInsuranceUrl);
			intent.putExtra("title", "为什么要买保险");
			activity.startActivity(intent);
			break;
			
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// The page name given here must match the one passed to onPageEnd in onPause so the
		// analytics agent can pair the start and end of each visit into one page view.
		MobclickAgent.onPageStart("OrderRemindActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		  super.onPause();
		  // Ends the page record before the session pause, the reverse of the order used in
		  // onResume.
		  MobclickAgent.onPageEnd("OrderRemindActivity");
		  MobclickAgent.onPause(this);
		}
	
}
