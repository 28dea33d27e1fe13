/*
 * Computes the cost of airport or station pick-ups for a guide. The user chooses foot or car on a
 * radio group and toggles dates in a Caldroid dialog. pickDates holds the chosen days as yyyyMMdd
 * strings, and pickCounts mirrors its size. showMoney sets pickTotal to the count times the chosen
 * type's unit price. onCreate reads the intent, then fills the views, then shows the total, then
 * wires the listeners; showMoney needs the guide, the checked radio and the count to exist first.
 * Submit returns the total, the type as int 1 or 2, and the dates with result code 301.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GuideOrderPickServiceActivity extends FragmentActivity {
    private final static String TAG = "GuideOrderPickServiceActivity";

    Context mContext = this;

    Activity activity = this;

    /**
     * Kept equal to pickDates.size() and multiplied into the total.
     */
    Integer pickCounts;

    double pickTotal;

    TextView footPickCost;

    TextView carPickCost;

    TextView totalMoney;

    ArrayList<String> pickDates = new ArrayList<String>();

    SimpleDateFormat sf_ = new SimpleDateFormat("yyyyMMdd");

    Guide guide;

    String pickType;

    LinearLayout showCalendarButton;

    RadioGroup pickTypeGroup;

    RadioButton footRadio;

    RadioButton carRadio;

    ImageView icon;

    TextView orderDays;

    FrameLayout submit;

    CaldroidFragment dialogCaldroidFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActionBarHelper.setupActionBar(activity, getResources().getString(R.string.order_traveler), null, null);
        setContentView(R.layout.guide_order_step_caculate_pick_cost);
        initData();
        initView();
        showMoney();
        setData(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The dialog state is saved only if a dialog was ever created. The key must match the one
        // read back in setData.
        if (dialogCaldroidFragment != null) {
            dialogCaldroidFragment.saveStatesToKey(outState, "DIALOG_CALDROID_SAVED_STATE");
        }
    }

    private void initData() {
        guide = (Guide) getIntent().getSerializableExtra("guide");
        // pickDates must be present in the intent, because size() is called on it straight away.
        pickDates = getIntent().getStringArrayListExtra("pickDates");
        pickType = getIntent().getStringExtra("pickType");
        pickCounts = pickDates.size();
    }

    private void initView() {
        icon = (ImageView) findViewById(R.id.order_select_pick_icon);
        orderDays = (TextView) findViewById(R.id.order_pick_date);
        footPickCost = (TextView) findViewById(R.id.order_select_pick_foot_cost);
        carPickCost = (TextView) findViewById(R.id.order_select_pick_car_cost);
        totalMoney = (TextView) findViewById(R.id.order_select_pick_cal_money);
        showCalendarButton = (LinearLayout) findViewById(R.id.order_select_pick_date);
        pickTypeGroup = (RadioGroup) findViewById(R.id.order_select_pick_type);
        footRadio = (RadioButton) findViewById(R.id.order_select_pick_foot);
        carRadio = (RadioButton) findViewById(R.id.order_select_pick_car);
        submit = (FrameLayout) findViewById(R.id.order_select_pick_submit);

        footPickCost.setText(guide.getFootPick() + "");
        carPickCost.setText(guide.getCarPick() + "");
        // The type arrives as a String: "2" checks car, and anything else, including null, checks
        // foot. It goes back to the caller as an int.
        if (pickType != null && pickType.equals("2")) {
            // This runs before setData attaches the change listener, so it does not call
            // showMoney; onCreate calls showMoney explicitly afterwards.
            carRadio.setChecked(true);
        } else {
            footRadio.setChecked(true);
        }
        ImageLoaderHelper.displayImage(guide.getPelnovelImage(), icon);
    }

    private void setData(final Bundle savedInstanceState) {
        // Shared by every dialog created on click. It always acts on the fragment currently held
        // in dialogCaldroidFragment.
        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(final Date date, View view) {
                // Dates are stored as yyyyMMdd strings, so toggling matches by day whatever the
                // time of the Date. Tapping a chosen day removes it and clears its colour; tapping
                // another adds it in yellow. With three days chosen, tapping one of them leaves
                // two, and the total becomes two times the unit price.
                String day = sf_.format(date);
                if (pickDates.contains(day)) {
                    dialogCaldroidFragment.clearBackgroundDrawableForDate(date);
                    pickDates.remove(day);
                } else {
                    dialogCaldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.bg_yellow), date);
                    pickDates.add(day);
                }
                dialogCaldroidFragment.refreshView();
                orderDays.setText("已选择接送时间" + pickDates.size() + "");
                pickCounts = pickDates.size();
                showMoney();
            }

            @Override
            public void onCaldroidViewCreated() {
                // Repaints stored days whenever a dialog view is built, so reopening shows earlier
                // choices. The try sits inside the loop, so one bad string skips only that day.
                for (int i = 0; i < pickDates.size(); i++) {
                    try {
                        dialogCaldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.bg_yellow), sf_.parse(pickDates.get(i)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                dialogCaldroidFragment.refreshView();
            }

            @Override
            public void onLongClickDate(Date date, View view) {
            }

            @Override
            public void onChangeMonth(int month, int year) {
            }
        };

        showCalendarButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each click builds a fresh fragment.
                dialogCaldroidFragment = new CaldroidFragment();
                dialogCaldroidFragment.setCaldroidListener(listener);
                // The bundle captured in onCreate is reused on every click after a recreation, not
                // only on the first. A theme is set only when the restored fragment has no
                // arguments.
                if (savedInstanceState != null) {
                    dialogCaldroidFragment.restoreDialogStatesFromKey(getSupportFragmentManager(), savedInstanceState,
                            "DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
                    Bundle bundle = dialogCaldroidFragment.getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                        bundle.putInt("themeResource", R.style.CaldroidDefaultDark);
                        dialogCaldroidFragment.setArguments(bundle);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    dialogCaldroidFragment.setArguments(bundle);
                }
                dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
            }
        });

        // Changing the type recomputes the total for the same dates.
        pickTypeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showMoney();
            }
        });
        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // pickTotal is whatever showMoney last computed.
                data.putExtra("result", pickTotal);
                if (pickTypeGroup.getCheckedRadioButtonId() == R.id.order_select_pick_foot) {
                    data.putExtra("pickType", 1);
                } else {
                    data.putExtra("pickType", 2);
                }
                data.putStringArrayListExtra("pickDates", pickDates);
                setResult(301, data);
                finish();
            }
        });
    }

    /**
     * pickCounts is unboxed and multiplied by the unit price. If getFootPick returned 50, three
     * dates would give 150.0. The label joins count, price and total with no separators. If
     * neither radio is checked, nothing changes and pickTotal keeps its last value, which starts
     * at 0.
     */
    private void showMoney() {
        switch (pickTypeGroup.getCheckedRadioButtonId()) {
        case R.id.order_select_pick_foot:
            pickTotal = pickCounts * guide.getFootPick();
            totalMoney.setText(pickCounts + "" + guide.getFootPick() + "" + pickTotal);
            break;
        case R.id.order_select_pick_car:
            pickTotal = pickCounts * guide.getCarPick();
            totalMoney.setText(pickCounts + "" + guide.getCarPick() + "" + pickTotal);
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }
	
    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }
}
