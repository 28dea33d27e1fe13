/*
 * Shows a guide's foot and car pick-up prices for an order, the total for the stored number of
 * pick-ups, and a calendar dialog that highlights the stored pick dates. Submitting returns these
 * with result code 301. onCreate must run initData before initView, because initView reads guide
 * and pickType, and initView before setData, whose listeners use the views that initView finds.
 * The pick type arrives as a string and is locked on this screen.
 */
package com.pelnovel.traveller.ui.activity;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UserOrderDetailPickServiceActivity extends FragmentActivity {

    RadioButton footRadio,carRadio;
    Guide guide;
    /**
     * Number of pick-ups, 1 when the extra is missing. showMoney multiplies the unit price by it.
     */
    Integer pickCounts;
    /**
     * "2" selects car pick-up. Any other value, including null, selects foot.
     */
    String pickType;
    double pickTotal;
    Context mContext=this;
    Activity activity=this;
    FrameLayout submit;
    RadioGroup pickTypeGroup;
    TextView footPickCost,carPickCost,totalMoney,orderDays;
    LinearLayout showCalendarButton;
    CaldroidFragment dialogCaldroidFragment;
    ArrayList<String> pickDates=new ArrayList<String>();

    /**
     * Parses pickDates entries: a four-digit year, then a two-digit month and a two-digit day,
     * with no separators.
     */
    SimpleDateFormat sf=new SimpleDateFormat("yyyyMMdd");

    private static final String TAG = "GuideOrderPickServiceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActionBarHelper.setupActionBar(activity,getResources().getString(R.string.order_traveler),null,null);
        setContentView(R.layout.guide_order_step_caculate_pick_cost);
        initData();
        initView();
        setData(savedInstanceState);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the open calendar dialog's state under a fixed key, so the next click after the
        // activity is recreated can restore it.
        if (dialogCaldroidFragment != null) {
            dialogCaldroidFragment.saveStatesToKey(outState, "DIALOG_CALDROID_SAVED_STATE");
        }
    }



    private void initData(){
        guide=(Guide)getIntent().getSerializableExtra("guide");
        pickDates=getIntent().getStringArrayListExtra("pickDates");
        pickCounts=getIntent().getIntExtra("pickCounts",1);
        pickType=getIntent().getStringExtra("pickType");
    }

    private void initView(){
        orderDays=(TextView) findViewById(R.id.order_pick_date);
        footPickCost=(TextView) findViewById(R.id.order_select_pick_foot_cost);
        carPickCost=(TextView) findViewById(R.id.order_select_pick_car_cost);
        totalMoney=(TextView) findViewById(R.id.order_select_pick_cal_money);
        showCalendarButton=(LinearLayout) findViewById(R.id.order_select_pick_date);
        pickTypeGroup=(RadioGroup) findViewById(R.id.order_select_pick_type);
        footRadio=(RadioButton) findViewById(R.id.order_select_pick_foot);
        carRadio=(RadioButton) findViewById(R.id.order_select_pick_car);
        submit=(FrameLayout) findViewById(R.id.order_select_pick_submit);

        footPickCost.setText("徒步接送机 "+guide.getFootPick()+"人民币");
        carPickCost.setText("供车接送机 "+guide.getCarPick()+"人民币");
        if(pickType!=null&&pickType.equals("2")){
            carRadio.setChecked(true);
        }else{
            footRadio.setChecked(true);
        }
        // Runs after one radio button has been checked, so getCheckedRadioButtonId returns a real
        // id and pickTotal gets set.
        showMoney();
    }

    private void setData(Bundle savedInstanceState){
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
            }

            @Override
            public void onChangeMonth(int month, int year) {
            }

            @Override
            public void onLongClickDate(Date date, View view) {
            }

            @Override
            public void onCaldroidViewCreated() {
                // Paints each stored date yellow. An entry that fails to parse is logged and
                // skipped, so the rest still show. refreshView is needed before the new
                // backgrounds appear.
                for(int i=0;i<pickDates.size();i++){
                    try {
                        dialogCaldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.bg_yellow), sf.parse(pickDates.get(i)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                dialogCaldroidFragment.refreshView();
            }

        };

        final Bundle state = savedInstanceState;
        showCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click makes a new fragment. With saved state, restoreDialogStatesFromKey
                // reloads what onSaveInstanceState stored, and the dark theme is applied only when
                // no arguments come back.
                dialogCaldroidFragment = new CaldroidFragment();
                dialogCaldroidFragment.setCaldroidListener(listener);
                if (state != null) {
                    dialogCaldroidFragment.restoreDialogStatesFromKey(getSupportFragmentManager(),
                            state, "DIALOG_CALDROID_SAVED_STATE", "CALDROID_DIALOG_FRAGMENT");
                    Bundle args = dialogCaldroidFragment.getArguments();
                    if (args == null) {
                        args = new Bundle();
                        args.putInt("themeResource", R.style.CaldroidDefaultDark);
                        dialogCaldroidFragment.setArguments(args);
                    }
                } else {
                    // Setup arguments
                    Bundle bundle = new Bundle();
                    dialogCaldroidFragment.setArguments(bundle);
                }
                dialogCaldroidFragment.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
            }
        });




        pickTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checking the other button shows a "cannot edit" toast and checks the fixed one
                // again. That second check fires this listener with the fixed id, which passes.
                // The listener is set after initView's setChecked, so the initial choice raises no
                // toast, and pickTotal is never recomputed here.
                int fixedId=(pickType!=null&&pickType.equals("2"))?R.id.order_select_pick_car:R.id.order_select_pick_foot;
                if(checkedId!=fixedId){
                    UiHelper.showShortToast(activity, "不能编辑");
                    group.check(fixedId);
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // The type goes back as int 1 or 2 even though it arrived as a string. pickDates
                // goes back unchanged.
                intent.putExtra("result",pickTotal);
                if(pickTypeGroup.getCheckedRadioButtonId()==R.id.order_select_pick_foot){
                    intent.putExtra("pickType",1);
                }else{
                    intent.putExtra("pickType",2);
                }
                intent.putStringArrayListExtra("pickDates",pickDates);
                setResult(301,intent);
                finish();
            }
        });

    }

    private void showMoney(){
        int checkedId=pickTypeGroup.getCheckedRadioButtonId();
        switch (checkedId){
            case R.id.order_select_pick_foot:
                // Three pick-ups at a foot price of 50 give a pickTotal of 150.0, shown as count,
                // unit price and total. With no button checked, the default case leaves pickTotal
                // at 0.
                pickTotal= pickCounts * guide.getFootPick();
                totalMoney.setText(pickCounts+"次"+"*"+guide.getFootPick()+"人民币="+pickTotal);
                break;
            case R.id.order_select_pick_car:
                pickTotal= pickCounts*guide.getCarPick();
                totalMoney.setText(pickCounts+"次"+"*"+guide.getCarPick()+"人民币="+pickTotal);
                break;
            default:
                break;
        }
    }
}
