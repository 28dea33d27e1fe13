/*
 * A bottom popup for calling one of two service numbers or cancelling. The constructor inflates
 * the layout, routes the buttons' clicks and styles the window. onClick then either dismisses the
 * popup or starts an ACTION_CALL intent with a tel: URI built from a string resource of the owning
 * activity. A caller may pass its own listener to take over the domestic-call button only.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pelnovel.traveller.R;

public class CallPhonePopupWindow extends PopupWindow implements View.OnClickListener {

	private View mMenuView;
	/**
	 * Kept so onClick can read the number resources and start the call intents.
	 */
	private Activity activity;

	public CallPhonePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		activity = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.contact_phone_pupupwindow, null);
		Button btnChinCall = (Button) mMenuView.findViewById(R.id.contact_call_china);
		Button cancelButton = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// 国内电话按钮：有传入的监听器时使用它，否则由本窗口处理
		if(itemsOnClick!=null){
			btnChinCall.setOnClickListener(itemsOnClick);
		}else {
			btnChinCall.setOnClickListener(this);
		}
		cancelButton.setOnClickListener(this);
		// The overseas button and cancel are always handled by this window, whatever listener was
		// passed.
		mMenuView.findViewById(R.id.contact_call_aboard).setOnClickListener(this);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Top edge of pop_layout inside mMenuView. For example, with a top of 400, a
				// release at y 150 dismisses the popup and a release at y 500 leaves it open.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:// 取消
			dismiss();
			break;
		case R.id.contact_call_aboard:
			// ACTION_CALL places the call without going through the dialer, which on Android needs
			// the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+activity.getResources().getString(R.string.service_contact_aboard_number)));
			activity.startActivity(intent);
			break;
		case R.id.contact_call_china:
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+activity.getResources().getString(R.string.service_contact_china_number)));
			activity.startActivity(intent);
			break;
		default:
			break;
		}
	}
}
