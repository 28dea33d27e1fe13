/*
 * Shows the order-cancel-reason layout with no logic of its own, reporting this page's start and
 * end to analytics on resume and pause.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.pelnovel.traveller.R;
import com.umeng.analytics.MobclickAgent;

public class OrderCancelReasonActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No views are looked up or bound, so everything shown comes from the layout itself.
        setContentView(R.layout.order_cancel_reason_activity);
    }

    /**
     * 页面开始的统计,不能遗漏,需调用 onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart("OrderCancelReasonActivity");
        //新的数据统计
        MobclickAgent.onResume(this);
    }

    /**
     * 页面结束的统计,不能遗漏,需调用 onPause
     */
    @Override
    public void onPause() {
        super.onPause();
        //统计页面
        MobclickAgent.onPageEnd("OrderCancelReasonActivity");
        //友盟页面切换统计
        MobclickAgent.onPause(this);
    }
}
