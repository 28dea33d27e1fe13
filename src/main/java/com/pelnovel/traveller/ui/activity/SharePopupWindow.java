/*
 * A bottom share sheet inflated from share_popup_window. One internal listener serves all three
 * buttons: cancel only dismisses the sheet, while the share buttons dismiss it and are then passed
 * on to the caller's listener, which tells them apart by view id. The static shareweixin builds
 * and sends the WeChat request.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.pelnovel.traveller.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Share sheet with WeChat friend (share_pop_weixin_friend) and WeChat moments (share_pop_weixin);
 * a tap closes it and goes to the given listener, which calls shareweixin.
 */
public class SharePopupWindow extends PopupWindow {

	/**
	 * itemsOnClick must be non-null; it receives the tapped share button's view.
	 */
	public SharePopupWindow(Activity context, final View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.share_popup_window, null);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Dismissal comes first, so the sheet is already closed when the caller's handler
				// runs.
				if (v.getId() != R.id.btn_cancel) {
					itemsOnClick.onClick(v);
				}
			}
		};
		menuView.findViewById(R.id.share_pop_weixin_friend).setOnClickListener(listener);
		menuView.findViewById(R.id.share_pop_weixin).setOnClickListener(listener);
		menuView.findViewById(R.id.btn_cancel).setOnClickListener(listener);
		this.setContentView(menuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	/**
	 * Sends the web page url to WeChat: flag 0 to a friend's chat, 1 to the moments.
	 */
	public static void shareweixin(Context context, int flag, String url, String title, String description, IWXAPI api) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		// The thumbnail is the app's launcher icon, decoded again on each call.
		msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds tags the request so WeChat's response can be matched to
		// it.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Any flag other than 0 goes to the moments.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}
}
