/*
 * Shows the chosen guide's image and name as a booking notice before the traveller continues the
 * order. The guide arrives as a serializable "guide" extra. Tapping accept passes that same object
 * on to GuideOrderStepServiceActivity and closes this screen. The disclaimer row opens
 * WebViewActivity with the disclaimer URL and a title.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Guide;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.umeng.analytics.MobclickAgent;

public class GuideOrderStepWarnActivity extends Activity implements OnClickListener {
    private static final String TAG = "GuideOrderStepWarnActivity";
    Context mContext = this;
    Activity activity = this;
    LinearLayout acceptBtn;
    TextView guideName;
    ImageView guideImage;
    LinearLayout disclaimer;
    Guide guide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setupActionBar(activity, getResources().getString(R.string.order_traveler), null, null);
        setContentView(R.layout.guide_order_step_warn_activity);
        // initView must come before setData, which writes into the views that initView looks up.
        initView();
        setData();
    }

    private void initView() {
        guideImage = ((ImageView) findViewById(R.id.order_guide_image));
        guideName = ((TextView) findViewById(R.id.order_guide_name));
        acceptBtn = (LinearLayout) findViewById(R.id.guide_order_accept);
        disclaimer = (LinearLayout) findViewById(R.id.guide_disclaimer);
        acceptBtn.setOnClickListener(this);
        disclaimer.setOnClickListener(this);
    }

    private void setData() {
        // Requires a "guide" extra whose user is set. Without it, guide is null and the two calls
        // below throw a NullPointerException.
        guide = (Guide) this.getIntent().getSerializableExtra("guide");
        ImageLoaderHelper.displayImage(guide.getPelnovelImage(), guideImage);
        guideName.setText(guide.getUser().getFullName());

    }

    @Override
    public void onClick(View v) {
        String title = "";
        // Built on every click but started only on the disclaimer path; accept builds its own
        // intent.
        Intent i = new Intent(mContext, WebViewActivity.class);

        switch (v.getId()) {

        case R.id.guide_order_accept:
            accept();
            break;
        case R.id.guide_disclaimer:
            i.putExtra("url", ApiUrls.webviewDisclaimerUrl);
            title = "免责申明";
            i.putExtra("title", title);
            mContext.startActivity(i);
            break;
        default:
            break;
        }

    }

    private void accept() {
        Intent i = new Intent(mContext, GuideOrderStepServiceActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("guide", guide);
        i.putExtras(b);
        mContext.startActivity(i);
        // Finishing here removes the notice from the back stack, so pressing back on the next step
        // does not return to it.
        activity.finish();

    }
    @Override
    public void onResume() {
        super.onResume();
        // Page start and end use the same name so the analytics page pairs up.
        MobclickAgent.onPageStart("游客－向导详情－预订提示");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("游客－向导详情－预订提示");
        MobclickAgent.onPause(this);
    }
}
