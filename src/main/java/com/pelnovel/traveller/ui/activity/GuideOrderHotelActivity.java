/*
 * Lets the user pick check-in and check-out dates for the guide's hotel service and shows the
 * guide's hotel price. Dates passed in as epoch milliseconds fill the labels, and 0 means no date.
 * Each date row opens a DatePickerDialog whose callback updates its label and the startDate or
 * endDate field. submit, called from the action-bar click, checks those two fields and returns
 * them as milliseconds with result code 301.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GuideOrderHotelActivity extends Activity implements OnClickListener {

    LinearLayout startDateLL;

    LinearLayout endDateLL;

    TextView startDateTv;

    TextView endDateTv;

    TextView priceTv;

    Guide guide;

    /**
     * Null until a date arrives from the intent or a dialog; submit checks this.
     */
    Date startDate;

    Date endDate;

    /**
     * Formats the labels filled from the intent and is used to compare calendar days in submit.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity registers itself as the click listener, and onClick handles the action-bar
        // submit id.
        ActionBarHelper.setupActionBar(this, "", this, "");
        setContentView(R.layout.guide_order_hotel_activity);
        guide = (Guide) getIntent().getSerializableExtra("guide");
        // A missing extra reads as 0, which the checks below treat as no date.
        Long startDate = getIntent().getLongExtra("startDate", 0);
        Long endDate = getIntent().getLongExtra("endDate", 0);
        startDateLL = (LinearLayout) findViewById(R.id.guide_order_hotel_start_date_ll);
        startDateTv = (TextView) findViewById(R.id.guide_order_hotel_start_date);
        endDateLL = (LinearLayout) findViewById(R.id.guide_order_hotel_end_date_ll);
        endDateTv = (TextView) findViewById(R.id.guide_order_hotel_end_date);
        priceTv = (TextView) findViewById(R.id.guide_order_hotel_price);
        priceTv.setText(guide.getHotelPrice() + "");

        if (startDate != 0) {
            // The local Long shadows the field, so this. is needed to set the field.
            this.startDate = new Date(startDate);
            startDateTv.setText(sf.format(this.startDate));
        }
        if (endDate != 0) {
            this.endDate = new Date(endDate);
            endDateTv.setText(sf.format(this.endDate));
        }

        startDateLL.setOnClickListener(this);
        endDateLL.setOnClickListener(this);
    }

    /**
     * Opens a dialog preset to today. Its callback updates the start label and the startDate
     * field.
     */
    void setStartDateClickListener() {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                TextView startDateTv = (TextView) findViewById(R.id.guide_order_hotel_start_date);
                // monthOfYear counts from zero, so 1 is added only for display, and 0 shows as 1.
                // The parts are joined with no separators, unlike the sf format used in onCreate.
                startDateTv.setText(year + "" + (monthOfYear + 1) + "" + dayOfMonth + "");
                // getInstance keeps the current time of day, so the stored date has today's clock
                // time on the chosen day; submit's same-day check allows for this.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                startDate = c.getTime();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    void setEndDateDateClickListener() {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Despite its name, this local refers to the end-date label.
                TextView startDateTv = (TextView) findViewById(R.id.guide_order_hotel_end_date);
                startDateTv.setText(year + "" + (monthOfYear + 1) + "" + dayOfMonth + "");
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                endDate = c.getTime();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Checks run in order: start missing, end missing, start after end, then start before today.
     * Only the first failure shows a toast. Equal start and end pass, because after is false.
     */
    void submit() {
        if (startDate == null) {
            UiHelper.showShortToast(this, "请选择入住日期");
        } else if (endDate == null) {
            UiHelper.showShortToast(this, "请选择退房日期");
        } else if (startDate.after(endDate)) {
            UiHelper.showShortToast(this, "入住日期大于退房日期");
        } else if (startDate.before(new Date()) && !sf.format(startDate).equals(sf.format(new Date()))) {
            UiHelper.showShortToast(this, "入住日期小于当前日期");
        } else {
            Intent data = new Intent();
            data.putExtra("startDate", startDate.getTime());
            data.putExtra("endDate", endDate.getTime());
            setResult(301, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.guide_order_hotel_start_date_ll:
            setStartDateClickListener();
            break;
        case R.id.guide_order_hotel_end_date_ll:
            setEndDateDateClickListener();
            break;
        case R.id.simple_actionbar_submit:
            submit();
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("");
        MobclickAgent.onPause(this);
    }

}
