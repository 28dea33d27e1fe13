/*
 * Builds the chat page's title bar: a blue bar with the conversation name in the centre, a back
 * button and an order button. The name depends on the conversation type. A P2P chat shows the
 * contact's display name or a masked user id, a tribe chat shows the tribe name, and a shop chat
 * shows a short user id. Tapping the order button runs an AsyncTask that shows a loading dialog
 * and fetches the chat partner's guide in the background using the stored access token. On success
 * it opens GuideOrderStepWarnActivity with that guide; otherwise it shows the message as a toast.
 */
package com.pelnovel.traveller.ui.im;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.ResponseResult;
import com.pelnovel.traveller.ui.activity.GuideOrderStepWarnActivity;
import com.pelnovel.traveller.util.Constants;
import com.pelnovel.traveller.util.HttpUtil;
import com.pelnovel.traveller.util.SharedPreferencesHelper;
import com.pelnovel.traveller.util.UiHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound to the chatting fragment pointcut by InCustomUiHelper.initCustom, so the SDK builds it
 * with a Pointcut.
 */
public class ChattingUICustom extends IMChattingPageUI {
	public ChattingUICustom(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public View getCustomTitleView(final Fragment fragment, final Context context, LayoutInflater inflater, final YWConversation conversation) {
		// Inflating against a throwaway RelativeLayout with attachToRoot false resolves the layout
		// params while leaving the returned view unattached to any parent.
		RelativeLayout customTitleView = (RelativeLayout) inflater.inflate(R.layout.simple_actionbar_custom_title, new RelativeLayout(context), false);
		// White text goes on the blue bar with the white back arrow, as ActionBarHelper.setupStyledActionBar pairs them.
		customTitleView.setBackgroundResource(R.color.bg_blue);
		((ImageView) customTitleView.findViewById(R.id.action_back_image)).setImageResource(R.mipmap.ic_arrow_back_white);

		// 居中标题
		TextView title = (TextView) customTitleView.findViewById(R.id.abc_title);
		// The layout's submit button is reused as the order button, so it is forced visible and
		// white here.
		final TextView order = (TextView) customTitleView.findViewById(R.id.simple_actionbar_submit);
		order.setVisibility(View.VISIBLE);
		order.setTextColor(Color.parseColor("#FFFFFF"));
		order.setText(context.getResources().getString(R.string.chat_title_order));

		String titleString = null;

		if (conversation.getConversationType() == YWConversationType.P2P) {
			YWP2PConversationBody body = (YWP2PConversationBody) conversation.getConversationBody();
            // Name lookup order: the contact's own show name, then the profile cached through
            // IMUtility, then the masked user id below.
            if(!TextUtils.isEmpty(body.getContact().getShowName())) {
                titleString = body.getContact().getShowName();
            }else{
                IYWContact extraContact = IMUtility.getContactProfileInfo(
						body.getContact().getUserId(), body.getContact().getAppKey()
				);
                if (extraContact != null && !TextUtils.isEmpty(extraContact.getShowName())) {
                    titleString = extraContact.getShowName();
                }
            }
			// Masks the last three characters, e.g. "user12345" gives substring(0, 6) = "user12",
			// then "user12***".
			if(TextUtils.isEmpty(titleString)){
				titleString = body.getContact().getUserId();
				titleString = titleString.substring(0,titleString.length() - 3) + "***";
			}
		}
		else if (conversation.getConversationBody() instanceof YWTribeConversationBody) {
			YWTribeConversationBody body = (YWTribeConversationBody) conversation.getConversationBody();
			titleString = body.getTribe().getTribeName();
			// A null or empty tribe name becomes "", so the title is blank rather than null.
			if (TextUtils.isEmpty(titleString)) {
				titleString = "";
			}
		}
		else if (conversation.getConversationType() == YWConversationType.SHOP) {
			// Shop chats show the conversation id reduced to its short user id form.
			titleString = AccountUtils.getShortUserID(conversation.getConversationId());
		}

		title.setText(titleString);
		title.setTextColor(Color.parseColor("#FFFFFF"));
		title.setTextSize(15f);
		// 左侧返回按钮，关闭当前聊天页
		LinearLayout actionBack = (LinearLayout) customTitleView.findViewById(R.id.action_back);
		actionBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View event) {
				// Finishes the whole hosting activity, not just the chat fragment.
				fragment.getActivity().finish();
			}
		});
		order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AsyncTask<Void, Void, ResponseResult>(){
					// Created on the UI thread in onPreExecute and dismissed in onPostExecute, so
					// both steps see the same dialog.
					Dialog dialog;
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						dialog = UiHelper.showLoadingDialog(fragment.getActivity());
					}

					@Override
					protected void onPostExecute(ResponseResult result) {
						super.onPostExecute(result);
						dialog.dismiss();

						// On success the Guide travels as a Serializable under "guide". On failure
						// the toast shows the message set in doInBackground, or the one from
						// serverError.
						if(result.isOK()){
							Intent intent = new Intent(fragment.getActivity(), GuideOrderStepWarnActivity.class);
							Bundle bun = new Bundle();
							bun.putSerializable("guide", (Guide)result.getResultObject());
							intent.putExtras(bun);
							fragment.getActivity().startActivity(intent);
						}
						else{
							UiHelper.showShortToast(fragment.getActivity(), result.getMessage());
						}
					}

					@Override
					protected ResponseResult doInBackground(Void... voids) {
						ResponseResult result = new ResponseResult();
						// Read on the background thread and passed to HttpUtil.request along with
						// the username parameter.
						String token =  SharedPreferencesHelper.getAccessToken(fragment.getActivity());
						try {
							// The partner is identified by the same short user id that the shop
							// title uses.
							String phone = AccountUtils.getShortUserID(conversation.getConversationId());
							HashMap<String, Object> requestParams = new HashMap<String, Object>();
							requestParams.put("username", phone);

							JSONObject response = HttpUtil.request(Constants.GUIDE_BY_USERNAME, "GET", requestParams, token, null);

							Integer retCode = response.getInt("status");
							String resultMSg = response.getString("message");
							result.setStatus(retCode);
							result.setMessage(resultMSg);
							// Only status 200 parses the "guide" object; any other status keeps
							// the server's status and message and leaves the result object unset.
							if (retCode == 200) {
								Gson gson = new Gson();
								Guide guide = gson.fromJson(response.getJSONObject("guide").toString(), Guide.class);
								result.setResultObject(guide);
							}
						}
						catch (JSONException e){
							// A missing status, message or guide field replaces the whole result
							// with serverError, dropping any status already copied.
							result = ResponseResult.serverError();
						}
						return result;
					}
				}.execute();
			}
		});
		return customTitleView;
	}

}
