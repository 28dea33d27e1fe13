/*
 * Lets the user pick service days for a guide, with type 1 using the foot-date list and type 2 the
 * car-date list, on a multi-select calendar that runs from today to one year ahead. onCreate reads
 * the type, the guide and both date lists from the intent, preselects the current type's dates,
 * and highlights and blocks the guide's calendar-list days that are not in the past. The
 * selectable filter also rejects past days and days already in the other type's list. The
 * action-bar listener sends the chosen days back as yyyyMMdd strings, with their count as a double
 * under "result".
 */
package com.pelnovel.traveller.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.squareup.timessquare.CalendarPickerView;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class GuideOrderCalendarActivity extends Activity implements OnClickListener {

    Context mContext = this;

    Activity activity = this;

    CalendarPickerView calendarPickerView;

    Guide guide;

    ArrayList<String> footDates = new ArrayList<String>();

    ArrayList<String> carDates = new ArrayList<String>();

    ArrayList<String> notSelectCalendars;

    int type = 0;

    TextView submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_order_calendar_activity);
        type = getIntent().getIntExtra("type", 0);
        guide = (Guide) getIntent().getSerializableExtra("guide");
        footDates = getIntent().getStringArrayListExtra("footDates");
        carDates = getIntent().getStringArrayListExtra("carDates");
        // The intent must carry a guide, because its calendar list is read here without a null
        // check.
        notSelectCalendars = guide.getCalendarList(true);

        // Either list can be missing from the intent, so both get an empty default before the
        // filter calls contains on them.
        if (carDates == null) {
            carDates = new ArrayList<String>();
        }
        if (footDates == null) {
            footDates = new ArrayList<String>();
        }
        // Only types 1 and 2 set up an action bar with the submit listener.
        if (type == 1) {
            ActionBarHelper.setupActionBar(activity, getResources().getString(R.string.order_select_service_foot), listener, null);
        } else if (type == 2) {
            ActionBarHelper.setupActionBar(activity, getResources().getString(R.string.order_select_service_car), listener, null);
        }
        ArrayList<Date> selectedDates = new ArrayList<Date>();
        final List<Date> disabledDates = new ArrayList<Date>();
        final Date now = new Date();

        // One try covers every parse, so the first bad string skips all later preselected and
        // blocked dates.
        try {
            if (type == 1 && footDates.size() > 0) {
                for (String date : footDates) {
                    selectedDates.add(sf.parse(date));
                }
            } else if (type == 2 && carDates.size() > 0) {
                for (String date : carDates) {
                    selectedDates.add(sf.parse(date));
                }
            }
            for (String date : notSelectCalendars) {
                Date d = sf.parse(date);
                // yyyyMMdd strings compare character by character in year, month, day order, so a
                // string comparison gives day order and ignores time. A result of zero or more
                // keeps today and later days, and drops earlier ones.
                if (sf.format(d).compareTo(sf.format(now)) >= 0) {
                    disabledDates.add(d);
                }
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        calendarPickerView = (CalendarPickerView) findViewById(R.id.calendar_view);
        final Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        calendarPickerView.setCustomDayView(new com.squareup.timessquare.DefaultDayViewAdapter());
        calendarPickerView.setDecorators(Collections.emptyList());
        // MULTIPLE mode lets several days be selected; the blocked days are also passed as
        // highlighted dates so they stand out visually.
        calendarPickerView.init(new Date(), nextYear.getTime()).inMode(CalendarPickerView.SelectionMode.MULTIPLE).withHighlightedDates(disabledDates)
                .withSelectedDates(selectedDates);
        // Taps on non-selectable days get an empty handler, so nothing extra happens for them.
        calendarPickerView.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {
            @Override
            public void onInvalidDateSelected(Date date) {
            }
        });
        calendarPickerView.setDateSelectableFilter(new CalendarPickerView.DateSelectableFilter() {
            @Override
            public boolean isDateSelectable(Date date) {
                String day = sf.format(date);
                boolean flag = true;
                // contains uses Date.equals, so a blocked day matches only when its instant is
                // exactly the parsed midnight value.
                if (date.before(now) || disabledDates.contains(date)) {
                    flag = false;
                }
                // A day already booked for the other service type cannot be picked
                if ((type == 1 && carDates.contains(day)) || (type == 2 && footDates.contains(day))) {
                    // The toast appears each time the filter rejects a date for this reason.
                    UiHelper.showShortToast(activity,
                            getResources().getString(R.string.order_select_service_date_conflict));
                    flag = false;
                }
                return flag;
            }
        });
    }

    /**
     * Field initializers run when the object is built, before onCreate, so sf is ready there even
     * though it is declared further down.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");

    /**
     * Submit handler for the action bar. It turns the picker's current selection into yyyyMMdd
     * strings and stores their count, so three chosen days give a result of 3.0.
     */
    OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<String> selectedDates = new ArrayList<String>();
            List<Date> selectedDays = calendarPickerView.getSelectedDates();
            selectedDates.clear();
            for (Date date : selectedDays) {
                selectedDates.add(sf.format(date));
            }
            double total = 0;
            total = selectedDates.size();
            Intent intent = new Intent();
            intent.putExtra("result", total);

            if (type == 1) {
                // A per-day price of zero or less shows a toast and returns before finish, so the
                // screen stays open and no result is set.
                if (guide.getFootPerDay() <= 0) {
                    UiHelper.showLongToast(activity, getString(R.string.guide_service_not_ready_yet));
                    return;
                }
                intent.putStringArrayListExtra("footDates", selectedDates);
                // Type 1 returns footDates with result code 101, and type 2 returns carDates with
                // 201. For any other type finish runs with no setResult, so the caller gets the
                // default cancelled result.
                setResult(101, intent);
            } else if (type == 2) {
                if (guide.getCarPerDay() <= 0) {
                    UiHelper.showLongToast(activity, getString(R.string.guide_service_not_ready_yet));
                    return;
                }
                intent.putStringArrayListExtra("carDates", selectedDates);
                setResult(201, intent);
            }
            finish();
        }
    };

    /**
     * The interface method is left empty because the action bar uses the listener field.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name depends on type and must match the name passed to onPageEnd in onPause.
        // Type 0 starts no page, but onResume still reports the session.
        if (type == 1) {
            MobclickAgent.onPageStart("游客－向导详情－预订无车日历");
        } else if (type == 2) {
            MobclickAgent.onPageStart("游客－向导详情－预订有车日历");
        }

        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (type == 1) {
            MobclickAgent.onPageEnd("游客－向导详情－预订无车日历");
        } else if (type == 2) {
            MobclickAgent.onPageEnd("游客－向导详情－预订有车日历");
        }
        MobclickAgent.onPause(this);
    }
}
