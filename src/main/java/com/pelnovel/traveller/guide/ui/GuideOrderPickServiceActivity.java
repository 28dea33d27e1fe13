/*
 * Shows the pick-up cost for a guide from values passed in the Intent and returns the chosen type
 * and total to the caller. The guide, pick dates, pick count and incoming pick type are read
 * first; then the view preselects the matching radio button and computes the total. A calendar
 * dialog highlights the given dates. The radio group is locked to the incoming type. The submit
 * frame, when clicked, returns the total, type and dates with result code 301.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GuideOrderPickServiceActivity extends FragmentActivity  {
    private static final String TAG = "GuideOrderPickServiceActivity";
    Context mContext = this;
    Activity activity = this;
    Guide guide;
    /**
     * Replaced in initData by the Intent's list, whose entries are expected in yyyyMMdd form.
     */
    ArrayList<String> pickDates = new ArrayList<>();
    /**
     * Defaults to 1 when the Intent has no pickCounts.
     */
    Integer pickCounts;
    /**
     * A string where "2" means car; anything else, including null, selects foot.
     */
    String pickType;
    TextView orderDays;
    TextView footPickCost;
    TextView carPickCost;
    TextView totalMoney;
    LinearLayout showCalendarButton;
    RadioGroup pickTypeGroup;
    RadioButton carRadio;
    RadioButton footRadio;
    FrameLayout submit;
    CaldroidFragment dialogCaldroidFragment;
    /**
     * Parses the pick dates for the calendar highlight, e.g. "20240105" becomes 5 January of that
     * year.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
    /**
     * Set only in showMoney; stays 0.0 if no radio button is checked.
     */
    double pickTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActionBarHelper.setupStyledActionBar(activity, getResources().getString(R.string.order_pick_date), null, null, R.mipmap.ic_arrow_back_white, R.color.bg_blue,
                R.color.color_white);
        setContentView(R.layout.guide_order_step_caculate_pick_cost);
        // initData must come first: initView reads guide and pickType, and setData attaches
        // listeners to views that initView finds.
        initData();
        initView();
        setData(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dialogCaldroidFragment != null) {
            // The key must match the one read in the calendar click handler.
            dialogCaldroidFragment.saveStatesToKey(outState, "DIALOG_CALDROID_SAVED_STATE");
        }
    }

    private void initData() {
        guide = (Guide)getIntent().getSerializableExtra("guide");
        pickDates = getIntent().getStringArrayListExtra("pickDates");
        pickCounts = getIntent().getIntExtra("pickCounts",1);
        pickType = getIntent().getStringExtra("pickType");
    }

    private void initView() {
        orderDays = (TextView)findViewById(R.id.order_pick_date);
        footPickCost = (TextView)findViewById(R.id.order_select_pick_foot_cost);
        carPickCost = (TextView)findViewById(R.id.order_select_pick_car_cost);
        totalMoney = (TextView)findViewById(R.id.order_select_pick_cal_money);
        showCalendarButton = (LinearLayout)findViewById(R.id.order_select_pick_date);
        pickTypeGroup = (RadioGroup)findViewById(R.id.order_select_pick_type);
        footRadio = (RadioButton)findViewById(R.id.order_select_pick_foot);
        carRadio = (RadioButton)findViewById(R.id.order_select_pick_car);
        submit = (FrameLayout)findViewById(R.id.order_select_pick_submit);
        submit.setVisibility(View.GONE);
        //填充页面
        footPickCost.setText("徒步接送机 "+guide.getFootPick()+"人民币");
        carPickCost.setText("供车接送机 "+guide.getCarPick()+"人民币");
        // The check is set before setData adds the change listener, so this first selection raises
        // no toast.
        if(pickType!=null&&pickType.equals("2")) {
            carRadio.setChecked(true);
        } else {
            footRadio.setChecked(true);
        }
        // Called after a radio is checked, since the total depends on the checked id.
        showMoney();
    }

    private void setData(final Bundle savedInstanceState) {
        final CaldroidListener caldroidListener = new CaldroidListener() {

            @Override
            public void onCaldroidViewCreated() {
                // Each parsable date gets a yellow background; an entry that fails to parse is
                // logged and skipped.
                for(int i = 0;i<pickDates.size();i++) {
                    try {
                        dialogCaldroidFragment.setBackgroundResourceForDate(R.color.bg_yellow, sf.parse(pickDates.get(i)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Needed so the background changes show in the grid.
                dialogCaldroidFragment.refreshView();
            }

            @Override
            public void a(Date date, View view) {

            }

            @Override
            public void b(Date date, View view) {

            }

            @Override
            public void onChangeMonth(int month, int year) {

            }
        };
        showCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment is built on each tap.
                dialogCaldroidFragment = new CaldroidFragment();
                dialogCaldroidFragment.setCaldroidListener(caldroidListener);

                // savedInstanceState is the bundle from onCreate, so a restore happens only after
                // recreation; a restored fragment without arguments gets the dark theme.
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
        pickTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Shows a toast and moves the check back to the incoming type, so the total still
                // matches the selection.
                int originalId = (pickType!=null&&pickType.equals("2")) ? R.id.order_select_pick_car : R.id.order_select_pick_foot;
                if (checkedId != originalId) {
                    UiHelper.showShortToast(activity,"不能编辑");
                    // This re-check fires the listener again, but then checkedId equals
                    // originalId, so it stops.
                    group.check(originalId);
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("result",pickTotal);
                // Maps back to the numeric type: 1 for foot, 2 for car, though it arrived as a
                // string.
                if(pickTypeGroup.getCheckedRadioButtonId() == R.id.order_select_pick_foot) {
                    intent.putExtra("pickType",1);
                } else {
                    intent.putExtra("pickType",2);
                }
                intent.putStringArrayListExtra("pickDates",pickDates);
                // The caller reads the total, type and dates under result code 301.
                setResult(301,intent);
                finish();
            }
        });
    }

    private void showMoney() {
        switch (pickTypeGroup.getCheckedRadioButtonId()) {
            case R.id.order_select_pick_foot:
                // Example: with pickCounts 3 and a foot price of 50, pickTotal is 150.0 and the
                // label reads 3次*50人民币=150.0.
                pickTotal = pickCounts*guide.getFootPick();
                totalMoney.setText(pickCounts+"次*"+guide.getFootPick()+"人民币="+pickTotal);
                break;
            case R.id.order_select_pick_car:
                pickTotal = pickCounts*guide.getCarPick();
                totalMoney.setText(pickCounts+"次*"+guide.getCarPick()+"人民币="+pickTotal);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
