/*
 * Lets the traveller enter or review name and ID-card pairs for the people on a guide order, and
 * returns them to the caller as a name-to-ID map. createPersonInputLayout builds each row in code
 * with two EditTexts whose view ids come from the loop counter. The submit listener walks those
 * ids back, skips incomplete or deleted rows and checks each ID with Util.isValidIdCard. If all
 * checks pass, it sets result code 401 with the map under "travellers". Prefilled pairs and the
 * guide's limits come from the launching intent, and a forResut value other than 1 hides both the
 * add button and the submit action.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.UiHelper;
import com.pelnovel.traveller.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class GuideOrderTravellerInfoActivity extends Activity {
    Context mContext = this;
    Activity activity = this;
    LinearLayout wrap;
    Guide guide;
    Button add;
    LinearLayout travellerItems;
    /**
     * Number of EditText ids handed out. Each row takes two: the name gets an odd id and the ID
     * card the next even one. For example, row one uses 1 and 2, and row two uses 3 and 4. Ids
     * are never handed out again, even after a row is deleted.
     */
    int loop = 0;
    /** Number of traveller rows currently shown. */
    int rows = 0;
    /**
     * Keyed by name with the ID as value, so two travellers typed with the same name end up as one
     * entry. initData replaces this map with the intent extra, which may be null.
     */
    HashMap<String, String> travellers = new HashMap<String, String>();
    TextView count;
    TextView footMax;
    TextView carMax;
    /**
     * 1, the default, means the screen returns its rows as a result; initData sets it from the
     * "forResut" extra.
     */
    int forResut = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.guide_order_step_input_traveller_info);
        // initData runs first because initView reads guide, travellers and forResut. setData runs
        // after initView, which looks up the add button it uses.
        initData();
        initView();
        setData();
    }

    private void initView() {
        footMax = (TextView) findViewById(R.id.travel_info_foot_max);
        carMax = (TextView) findViewById(R.id.travel_info_car_max);
        if (guide != null) {
            footMax.setText("无车上限:" + guide.getMaxFoot() + "/人");
            carMax.setText("有车上限:" + guide.getMaxCar() + "/人");
        } else {
            footMax.setVisibility(View.GONE);
            carMax.setVisibility(View.GONE);
        }

        // 定义一个事件回调
        OnClickListener submitListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // travellers is null when no extra was passed. The map is cleared and rebuilt from
                // the visible rows on every submit, so entries from earlier taps do not linger.
                if (travellers == null) {
                    travellers = new HashMap<String, String>();
                }
                travellers.clear();
                boolean success = true;
                // Steps over the name ids 1, 3, 5 and so on, up to one past the last id handed
                // out. With loop = 4 (two rows) it visits 1, 3 and 5. Ids 5 and 6 have no view, so
                // findViewById returns null and the null check skips that pass, just as it skips
                // the ids of deleted rows.
                for (int i = 1; i <= loop + 1; i = i + 2) {
                    EditText nameInput = (EditText) findViewById(i);
                    EditText idInput = (EditText) findViewById(i + 1);
                    // A row with either field blank is left out silently rather than reported.
                    if (nameInput != null && idInput != null && nameInput.getText() != null
                            && !nameInput.getText().toString().trim().equals("") && idInput.getText() != null && !idInput.getText().toString().trim().equals("")) {
                        String IDStr = idInput.getText().toString().trim();
                        // Validation uses the trimmed ID, but the map stores the untrimmed text.
                        // An invalid ID does not stop the loop, so every row is read before the
                        // single toast below.
                        if (!Util.isValidIdCard(IDStr)) {
                            success = false;
                        }
                        travellers.put(nameInput.getText().toString(), idInput.getText().toString());
                    }
                }
                if (!success) {
                    UiHelper.showShortToast(mContext, "身份证格式不对,请重新输入");
                } else {
                    // Reached only when every filled ID passed; an empty map means no row had both
                    // fields filled.
                    if (travellers.size() <= 0) {
                        UiHelper.showShortToast(mContext, "请输入出行人完整信息或添加旅游者信息");
                    } else {
                        Intent i = new Intent(mContext, GuideOrderStepServiceActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("travellers", travellers);
                        i.putExtras(b);
                        // The caller reads result code 401 and the "travellers" extra from this
                        // intent.
                        setResult(401, i);
                        finish();
                    }
                }

            }

        };

        add = (Button) findViewById(R.id.order_select_travel_info_add);
        travellerItems = (LinearLayout) findViewById(R.id.order_select_travel_info_loop);
        wrap = (LinearLayout) findViewById(R.id.guide_order_input_traveller_wrap);
        count = (TextView) findViewById(R.id.order_select_travel_info_count);
        // With any other forResut value, the add button is hidden and the action bar gets no
        // submit listener, so rows can be shown but not returned.
        if (forResut == 1) {
            ActionBarHelper.setupActionBar(activity, getResources().getString(R.string.order_select_service_traveller_info), submitListener, null);
            ((TextView) findViewById(R.id.simple_actionbar_submit)).setVisibility(View.VISIBLE);
        } else {
            add.setVisibility(View.GONE);
            ActionBarHelper.setupActionBar(activity, getResources().getString(R.string.order_select_service_traveller_info), null, null);
        }

        // Prefilled rows appear in HashMap iteration order, not necessarily the order the caller
        // entered them.
        if (travellers != null && travellers.size() > 0) {
            int i = 0;
            for (String key : travellers.keySet()) {
                createPersonInputLayout(key, i, travellers.get(key));
                i++;
            }

        }
    }

    private void initData() {
        travellers = (HashMap<String, String>) this.getIntent().getSerializableExtra("travellers");
        guide = (Guide) this.getIntent().getSerializableExtra("guide");
        forResut = this.getIntent().getIntExtra("forResut", 1);
    }

    private void setData() {
        // 创建出行人 输入框
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createPersonInputLayout(null, null, null);
            }
        });

    }

    private void createPersonInputLayout(String key, Integer i, String value) {
        // loop is bumped before each setId. For the first row it goes from 0 to 1 for the name
        // field and, after the second bump below, to 2 for the ID field, giving the odd/even
        // pairing the submit loop relies on.
        loop++;
        rows++;
        LayoutParams layoutParams_in = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        final LinearLayout item = new LinearLayout(mContext);
        item.setLayoutParams(layoutParams_in);
        item.setHorizontalGravity(Gravity.NO_GRAVITY);
        item.setBackgroundColor(Color.WHITE);

        layoutParams_in = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout itemWrap = new LinearLayout(mContext);
        itemWrap.setLayoutParams(layoutParams_in);
        itemWrap.setOrientation(LinearLayout.VERTICAL);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 10, 20, 10);

        LinearLayout nameRow = new LinearLayout(mContext);
        nameRow.setLayoutParams(layoutParams);
        nameRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView nameLabel = new TextView(mContext);
        nameLabel.setText("姓名:");
        nameLabel.setPadding(10, 0, 0, 0);
        nameLabel.setWidth(200);
        nameLabel.setGravity(4);
        nameLabel.setTextSize(16);
        final EditText nameInput = new EditText(mContext);
        nameInput.setId(loop);
        nameInput.setWidth(520);
        nameInput.setLines(1);
        nameInput.setSingleLine();
        nameInput.setTextSize(14);
        nameInput.setEllipsize(TruncateAt.END);
        nameInput.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        // key and value are null when the add button creates an empty row.
        if (key != null) {
            nameInput.setText(key);
        }

        nameRow.addView(nameLabel);
        nameRow.addView(nameInput);
        itemWrap.addView(nameRow);

        LinearLayout idCardRow = new LinearLayout(mContext);
        idCardRow.setLayoutParams(layoutParams);
        idCardRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView idCardLabel = new TextView(mContext);
        idCardLabel.setText("身份证:");
        idCardLabel.setPadding(10, 0, 0, 0);
        idCardLabel.setWidth(200);
        idCardLabel.setGravity(4);
        idCardLabel.setTextSize(16);
        loop++;
        EditText idCardInput = new EditText(mContext);
        idCardInput.setHint("");
        idCardInput.setId(loop);
        idCardInput.setWidth(520);
        idCardInput.setSingleLine();
        idCardInput.setLines(1);
        idCardInput.setTextSize(14);
        idCardInput.setEllipsize(TruncateAt.END);
        idCardInput.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        if (value != null) {
            idCardInput.setText(value);
        }

        idCardRow.addView(idCardLabel);
        idCardRow.addView(idCardInput);
        itemWrap.addView(idCardRow);

        final TextView delete = new TextView(mContext);
        delete.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        delete.setWidth(80);
        delete.setGravity(Gravity.CENTER);
        delete.setTextColor(getResources().getColor(R.color.btn_red));
        delete.setText("删除");
        delete.setTextSize(20);
        item.addView(itemWrap);
        item.addView(delete);

        wrap.addView(item, layoutParams);

        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the row detaches its EditTexts, so the submit loop no longer finds
                // their ids.
                wrap.removeView(item);
                // This row's ids stay retired so later rows get fresh ones.
                rows--;
                if (travellers != null) {
                    // Removes by the name currently typed in the row, which differs from the
                    // prefilled key if the user edited it.
                    travellers.remove(nameInput.getText().toString());
                }
                count.setText("所有出行人: 共" + rows + "人");
            }
        });

        // The count shows rows, not loop, so deleted rows are not counted: adding three and
        // deleting one shows 2.
        count.setText("所有出行人: 共" + rows + "人");
    }
    @Override
    public void onResume() {
        super.onResume();
        // The same page name is ended in onPause so the analytics page pairs up.
        MobclickAgent.onPageStart("游客－向导详情－预订出行人");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("游客－向导详情－预订出行人");
        MobclickAgent.onPause(this);
    }
}
