/*
 * Shows a "my comments" screen with three comment-category rows and a back button. The screen
 * follows the same pattern as the message center: onCreate removes the title bar, inflates the
 * layout and calls initView. initView binds the views and registers the activity as their shared
 * click listener. Only the back button produces an action.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;

/**
 * 我的评论
 */
public class MyCommentActivity extends Activity implements View.OnClickListener{
	LinearLayout backLayout;
	RelativeLayout guideCommentRlayout;
	RelativeLayout tripShootCommentRlayout;
	RelativeLayout videoCommentRlayout;
	TextView guideCommentContentTxt;
	TextView guideCommentTimeTxt;
	TextView tripShootCommentContentTxt;
	TextView tripShootCommentTimeTxt;
	TextView videoCommentContentTxt;
	TextView videoCommentTimeTxt;
	TextView guideCommentRed;
	TextView tripShootCommentRed;
	TextView videoCommentRed;
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs to stay ahead of setContentView, since window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_comment_activity);
		context=this;
		initView();
	}
	
	/**
	 * Relies on the layout already being inflated by onCreate; a missing id would make the
	 * listener registration below throw.
	 */
	private void initView(){
		backLayout=(LinearLayout) findViewById(R.id.my_comment_back);
		guideCommentRlayout=(RelativeLayout) findViewById(R.id.comment_guidecomment_layout);
		tripShootCommentRlayout=(RelativeLayout) findViewById(R.id.trip_shoot_comment_layout);
		videoCommentRlayout=(RelativeLayout) findViewById(R.id.video_comment_layout);
		guideCommentContentTxt=(TextView) findViewById(R.id.comment_guidecomment_content);
		guideCommentTimeTxt=(TextView) findViewById(R.id.comment_guidecomment_newtime);
		tripShootCommentContentTxt=(TextView) findViewById(R.id.trip_shoot_comment_content);
		tripShootCommentTimeTxt=(TextView) findViewById(R.id.trip_shoot_comment_newtime);
		videoCommentContentTxt=(TextView) findViewById(R.id.video_comment_content);
		videoCommentTimeTxt=(TextView) findViewById(R.id.video_comment_newtime);
		guideCommentRed=(TextView) findViewById(R.id.comment_guidecomment_redtxt);
		tripShootCommentRed=(TextView) findViewById(R.id.trip_shoot_comment_redtxt);
		videoCommentRed=(TextView) findViewById(R.id.video_comment_redtxt);
	
		// Four views share this activity as listener, and onClick tells them apart by id.
		backLayout.setOnClickListener(this);
		guideCommentRlayout.setOnClickListener(this);
		tripShootCommentRlayout.setOnClickListener(this);
		videoCommentRlayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_comment_back:
			// Ends this screen and returns to the activity that launched it, such as the message
			// center.
			finish();
			break;
		// The guide, trip-shoot and video comment rows have no case, so clicks on them fall
		// through with no effect.
		default:
			break;
		}
	}
}
