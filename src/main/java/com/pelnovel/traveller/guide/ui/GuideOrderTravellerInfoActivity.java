/*
 * Lists the trip's travellers as read-only name rows built in code. The travellers map and a
 * forResut value come from the Intent. Each map entry becomes a row through
 * createPersonInputLayout, which also updates the total-count label. The add button is hidden; its
 * listener would append an empty row.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class GuideOrderTravellerInfoActivity extends Activity {

    Context mContext = this;
    Activity activity = this;
    TextView count;
    LinearLayout travellerItems;
    LinearLayout wrap;
    Button add;
    /**
     * Counts the rows built so far; it gives each name view its id and sets the count label.
     */
    int loop = 0;
    /**
     * Replaced by the Intent extra in initData, which may be null.
     */
    HashMap<String,String>  travellers = new HashMap<>();
    /**
     * Defaults to 1 when the Intent lacks the extra.
     */
    int forResut = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.guide_order_step_input_traveller_info);
        // initData must run first, because initView builds rows from the travellers map.
        initData();
        initView();
        setData();
    }

    private void initView() {
        add = (Button)findViewById(R.id.order_select_travel_info_add);
        travellerItems = (LinearLayout)findViewById(R.id.order_select_travel_info_loop);
        wrap = (LinearLayout)findViewById(R.id.guide_order_input_traveller_wrap);
        count = (TextView)findViewById(R.id.order_select_travel_info_count);

        add.setVisibility(View.GONE);
        ActionBarHelper.setupStyledActionBar(activity, getResources().getString(R.string.order_select_service_traveller_info), null, null, R.mipmap.ic_arrow_back_white, R.color.bg_blue,
                R.color.color_white);
        // Guards against a missing extra; with no entries, no rows are built and the count label
        // is left untouched.
        if(travellers !=null && travellers.size()>0) {
            int i = 0;
            // HashMap iteration order is not defined, so rows may not follow the order in which
            // the caller inserted them.
            for(String person : travellers.keySet()) {
                createPersonInputLayout(person,i,travellers.get(person));
                i++;
            }
        }
    }

    private void initData() {
        travellers = (HashMap<String,String>) getIntent().getSerializableExtra("travellers");
        forResut = getIntent().getIntExtra("forResut",1);
    }

    private void setData() {
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null arguments produce a row with an empty name.
                createPersonInputLayout(null,null,null);
            }
        });

    }

    /**
     * Builds one row of part, partBody and partRow, holding a label and a name view, and appends
     * it to wrap.
     */
    private void createPersonInputLayout(String name, Integer itemId, String birthday) {
        // Incremented before use, so ids start at 1; with two travellers the views get ids 1 and 2
        // and the label reads 共2人.
        loop++;
        LinearLayout.LayoutParams partParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//参数
        LinearLayout part = new LinearLayout(this);
        part.setLayoutParams(partParam);
        part.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
        part.setHorizontalGravity(LinearLayout.HORIZONTAL);
        part.setBackgroundColor(Color.WHITE);

        LinearLayout.LayoutParams partBodyParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);//参数
        LinearLayout partBody = new LinearLayout(this);
        partBody.setLayoutParams(partBodyParam);
        partBody.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams partRowParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);//参数
        partRowParam.setMargins(20, 10, 20, 10);
        LinearLayout partRow = new LinearLayout(this);
        partRow.setLayoutParams(partRowParam);
        partRow.setOrientation(LinearLayout.HORIZONTAL);

        TextView preText = new TextView(this);
        preText.setText("姓名:");
        preText.setPadding(10,0,0,0);
        // Widths here and below are in pixels, so they are not scaled for screen density.
        preText.setWidth(200);
        preText.setGravity(4);
        preText.setTextSize(16);

        TextView backText = new TextView(this);
        /*防止重复id*/
        backText.setId(loop);
        backText.setWidth(520);
        backText.setLines(1);
        backText.setTextSize(16);
        backText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        backText.setLayoutParams(param1);
        if(name!=null) {
            backText.setText(name);
        }

        partRow.addView(preText);
        partRow.addView(backText);

        partBody.addView(partRow);

        part.addView(partBody);
        // partRowParam is reused as the row's layout params in wrap, giving the row the same 20/10
        // margins.
        wrap.addView(part,partRowParam);
        count.setText("所有出行人: 共"+loop+"人");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so each visit to this page is recorded.
        MobclickAgent.onPageStart("GuideOrderTravellerInfoActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GuideOrderTravellerInfoActivity");
        MobclickAgent.onPause(this);
    }

}
