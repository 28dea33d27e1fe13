/*
 * Displays the hotel part of an order passed as the order intent extra: its price and, when set,
 * the start and end dates formatted as yyyy-MM-dd. A timestamp of 0 counts as unset and leaves
 * that TextView with its layout text. The order is read once in onCreate and the screen takes no
 * input.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Order;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 订单酒店信息时间显示
 * 
 * 
 */
public class UserOrderDetailHotelActivity extends Activity {

	TextView startDateTv, endDateTv, priceTv;
	LinearLayout startDateLL, endDateLL;

	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	Date startDate;
	Date endDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarHelper.setupActionBar(this, "", null, null);
		setContentView(R.layout.guide_order_hotel_activity);

		Order order = (Order) getIntent().getSerializableExtra("order");
		startDateLL = (LinearLayout) findViewById(R.id.guide_order_hotel_start_date_ll);
		startDateTv = (TextView) findViewById(R.id.guide_order_hotel_start_date);

		endDateLL = (LinearLayout) findViewById(R.id.guide_order_hotel_end_date_ll);
		endDateTv = (TextView) findViewById(R.id.guide_order_hotel_end_date);

		priceTv = (TextView) findViewById(R.id.guide_order_hotel_price);
		// Appending the empty string turns the price into text, so setText receives a string
		// whatever numeric type the price has.
		priceTv.setText(order.getHotelPrice() + "");

		if (order.getHotelStart() != 0) {
			// The value is read as milliseconds since the epoch, as java.util.Date expects.
			startDate = new Date(order.getHotelStart());
			startDateTv.setText(sf.format(startDate));
		}

		if (order.getHotelEnd() != 0) {
			endDate = new Date(order.getHotelEnd());
			endDateTv.setText(sf.format(endDate));
		}

	};

	protected void onResume() {
		super.onResume();
		// 友盟 用户访问记录
		MobclickAgent.onPageStart("UserOrderDetailHotelActivity");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		// 友盟 用户访问记录
		MobclickAgent.onPageEnd("UserOrderDetailHotelActivity");
		MobclickAgent.onPause(this);
	}

}
