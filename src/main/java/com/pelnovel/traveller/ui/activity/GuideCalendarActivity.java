/*
 * Marks a guide's days, taken from the Serializable "guide" extra, on a display-only multi-select
 * calendar. The calendar covers today through one year ahead. Each day string is parsed as
 * yyyyMMdd, and days before today are dropped.
 */
package com.pelnovel.traveller.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.squareup.timessquare.CalendarPickerView;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A guide's calendar for a traveller, read only: the days the guide closed or has booked are
 * marked as the guide's own GuideCalendarFragment marks them.
 */
@SuppressLint("SimpleDateFormat")
public class GuideCalendarActivity extends Activity {

    Activity activity = this;
    CalendarPickerView calendarPickerView;
    /**
     * Parses the guide's day strings and reformats dates for the day-only comparison below.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
    Guide guide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setupActionBar(activity, "向导日历", null, null);
        setContentView(R.layout.user_calendar_activity);
        guide = (Guide) getIntent().getSerializableExtra("guide");

        Date today = new Date();
        List<Date> list = new ArrayList<Date>();
        for (String str : guide.getCalendarList(true)) {
            try {
                // An entry that does not parse is logged and skipped, so the other days are still
                // shown.
                Date date = sf.parse(str);
                // Days before today cannot be shown in the range that starts today.
                if (sf.format(date).compareTo(sf.format(today)) >= 0) {
                    list.add(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        calendarPickerView = (CalendarPickerView) findViewById(R.id.user_calendar_view);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 1);
        // The visible range ends one year from now.
        calendarPickerView.init(today, calendar.getTime())
                .inMode(CalendarPickerView.SelectionMode.MULTIPLE)
                .withSelectedDates(list)
                .displayOnly();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GuideCalendarActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GuideCalendarActivity");
        MobclickAgent.onPause(this);
    }
}
