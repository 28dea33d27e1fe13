/*
 * Shows, read-only, the days booked for an order in a multi-select calendar. The order arrives as
 * a serializable intent extra, and the type extra picks its foot dates (1) or car dates (2); each
 * yyyyMMdd string is parsed and marked as selected. The calendar range starts at the current
 * moment or the earliest booked day, whichever is earlier, and ends one year from now.
 */
package com.pelnovel.traveller.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.squareup.timessquare.CalendarPickerView;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.bean.Order;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 预约详情 时间显示
 * 
 */
@SuppressLint("SimpleDateFormat")
public class UserOrderDetailCalendarActivity extends Activity {

	Context mContext = this;
	Activity activity = this;

	/**
	 * All three start empty, so a type other than 1 or 2 leaves showDates empty and the calendar
	 * marks no days.
	 */
	ArrayList<String> footDates = new ArrayList<String>();
	ArrayList<String> carDates = new ArrayList<String>();
	ArrayList<String> showDates = new ArrayList<String>();

	CalendarPickerView calendarPickerView;
	
	/**
	 * 1 导游 2 车导
	 */
	int type = 0;
	/** 时间转换 格式话 */
	SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
	Order order;

	Guide guide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ActionBarHelper.setupActionBar(activity, getResources().getString(R.string.order_foot_select_date), null, null);
		setContentView(R.layout.guide_order_calendar_activity);

		order = (Order) getIntent().getSerializableExtra("order");
		type = getIntent().getIntExtra("type", 0);
		footDates = order.getCalendarList(order.getFootDates());
		carDates = order.getCalendarList(order.getCarDates());
		guide = order.getGuide();

		// getCalendarList may yield null; swapping in an empty list keeps the loop below from
		// failing.
		if (carDates == null) {
			carDates = new ArrayList<String>();
		}
		if (footDates == null) {
			footDates = new ArrayList<String>();
		}

		if (type == 1) { // 显示步行时间
			showDates = footDates;
		} else if (type == 2) { // 显示车导时间
			showDates = carDates;
		}

		List<Date> dates = new ArrayList<Date>();
		/** 时间最小值 */
		Date minDate = new Date();
		for (String s : showDates) {
			try {
				Date date = sf.parse(s);
				if (date.before(minDate)) {
					minDate = date;
				}
				dates.add(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		calendarPickerView = (CalendarPickerView) findViewById(R.id.calendar_view);
		
		Calendar calendar = Calendar.getInstance();
		// Upper bound of the range, the current moment plus one year.
		calendar.add(Calendar.YEAR, 1);
		calendarPickerView.setCustomDayView(new com.squareup.timessquare.DefaultDayViewAdapter());
		calendarPickerView.setDecorators(Collections.emptyList());
		// MULTIPLE mode lets every parsed date be marked at once, and displayOnly keeps taps from
		// changing the selection.
		calendarPickerView.init(minDate, calendar.getTime()) //
				.inMode(CalendarPickerView.SelectionMode.MULTIPLE)//
				.withSelectedDates(dates)//
				.displayOnly();
	}

	public void onResume() {
		super.onResume();
		// 友盟 用户访问记录
		MobclickAgent.onPageStart("UserOrderDetailCalendarActivity");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		// 友盟 用户访问记录
		MobclickAgent.onPageEnd("UserOrderDetailCalendarActivity");
		MobclickAgent.onPause(this);
	}
}
