/*
 * Shows the message center screen, a list of four message-category rows plus a back button, all
 * inflated from one layout. onCreate hides the title bar, inflates the layout and calls initView,
 * which looks up the views and registers the activity as the click listener for the back button
 * and every row. onClick then picks an action from the tapped view's id. Only the back button and
 * the comment row have actions.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;

/**
 * 消息中心
 */
public class MessageCenterActivity extends Activity implements View.OnClickListener{
	LinearLayout backLayout;
	RelativeLayout myMessageRlayout;
	RelativeLayout newfeedRlayout;
	RelativeLayout systemNotificationRlayout;
	RelativeLayout myCommentRlayout;
	TextView myMessageContentTxt;
	TextView myMessageTimeTxt;
	TextView newfeedContentTxt;
	TextView newfeedTimeTxt;
	TextView systemNotificationContentTxt;
	TextView systemNotificationTimeTxt;
	TextView myCommentContentTxt;
	TextView myCommentTimeTxt;
	TextView myMessageRed;
	TextView newfeedRed;
	TextView systemNotificationRed;
	TextView myCommentRed;
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_activity);
		context=this;
		initView();
	}
	
	/**
	 * Must run after setContentView, since findViewById searches only the inflated layout; any id
	 * missing from it returns null and the setOnClickListener calls below would throw.
	 */
	private void initView(){
		backLayout=(LinearLayout) findViewById(R.id.message_center_back);
		myMessageRlayout=(RelativeLayout) findViewById(R.id.message_my_mymessage_layout);
		newfeedRlayout=(RelativeLayout) findViewById(R.id.message_my_news_feed_layout);
		systemNotificationRlayout=(RelativeLayout) findViewById(R.id.message_my_system_notification_layout);
		myCommentRlayout=(RelativeLayout) findViewById(R.id.message_my_my_commnet_layout);
		myMessageContentTxt=(TextView) findViewById(R.id.message_my_mymessage_content);
		myMessageTimeTxt=(TextView) findViewById(R.id.message_my_mymessage_newtime);
		newfeedContentTxt=(TextView) findViewById(R.id.message_my_news_feed_content);
		newfeedTimeTxt=(TextView) findViewById(R.id.message_my_news_feed_newtime);
		systemNotificationContentTxt=(TextView) findViewById(R.id.message_my_system_notification_content);
		systemNotificationTimeTxt=(TextView) findViewById(R.id.message_my_system_notification_newtime);
		myCommentContentTxt=(TextView) findViewById(R.id.message_my_my_commnet_content);
		myCommentTimeTxt=(TextView) findViewById(R.id.message_my_my_commnet_newtime);
		myMessageRed=(TextView) findViewById(R.id.message_my_mymessage_redtxt);
		newfeedRed=(TextView) findViewById(R.id.message_my_my_news_redtxt);
		systemNotificationRed=(TextView) findViewById(R.id.message_my_system_notification_redtxt);
		myCommentRed=(TextView) findViewById(R.id.message_my_my_commnet_redtxt);
	
		// The activity is the single listener for all five clickable views, so each click is
		// routed through onClick by view id.
		backLayout.setOnClickListener(this);
		myMessageRlayout.setOnClickListener(this);
		newfeedRlayout.setOnClickListener(this);
		systemNotificationRlayout.setOnClickListener(this);
		myCommentRlayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the view that received the click, matching the ids registered in
		// initView.
		switch (v.getId()) {
		case R.id.message_center_back:
			// Closes this screen, returning to whatever activity started it.
			finish();
			break;
		case R.id.message_my_my_commnet_layout:
			// Opens the comment list screen on top of this one, so pressing back there returns
			// here.
			Intent intent=new Intent(MessageCenterActivity.this,MyCommentActivity.class);
			startActivity(intent);
			break;
		// The my-message, news-feed and system-notification rows have listeners but no case here,
		// so tapping them does nothing.
		default:
			break;
		}
	}
}
