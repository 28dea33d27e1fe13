/*
 * Shows the payment-success screen with an empty action-bar title. Its order button leads to the
 * user's order list.
 */
package com.pelnovel.traveller.ui.activity.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.ui.activity.UserOrderMainActivity;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.umeng.analytics.MobclickAgent;

public class TradeSuccessActivity extends Activity {

    Activity activity = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_s);
        initView();
    }

    private void initView() {
        ActionBarHelper.setupActionBar(this, "", null, null);
        findViewById(R.id.bt_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing this screen after opening the orders means back from there does not
                // return to the success page.
                Intent intent = new Intent(TradeSuccessActivity.this, UserOrderMainActivity.class);
                startActivity(intent);
                activity.finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TradeSuccessActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page and session records begun in onResume, under the same page name.
        MobclickAgent.onPageEnd("TradeSuccessActivity");
        MobclickAgent.onPause(this);
    }

}
