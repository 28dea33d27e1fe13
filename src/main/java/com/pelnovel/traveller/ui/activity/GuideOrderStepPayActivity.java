/*
 * Shows the amount due for a payment passed in the launching intent and, when the Alipay row is
 * tapped, asks the server for a signed payment string and hands it to an Alipay client. The
 * payment id, amount, product name and a guide-detail flag come from intent extras in initData,
 * and the flag only picks the analytics page name. The pay client reports back through
 * payCallBack, which posts the result to a WeakHandler. handleMessage then opens the success
 * screen, shows a toast or opens the failure screen. Tapping back asks for confirmation before
 * closing.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivio.netframe.HttpRequest;
import com.obvivio.netframe.NetCenter;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Order;
import com.pelnovel.traveller.bean.Payment;
import com.pelnovel.traveller.bean.SignParser;
import com.pelnovel.traveller.pay.IPay;
import com.pelnovel.traveller.pay.PayCallBack;
import com.pelnovel.traveller.pay.PayResult;
import com.pelnovel.traveller.pay.alipay.AliPay;
import com.pelnovel.traveller.ui.activity.pay.TradeFailedActivity;
import com.pelnovel.traveller.ui.activity.pay.TradeSuccessActivity;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class GuideOrderStepPayActivity extends Activity implements OnClickListener {
    private static final String TAG = "GuideOrderStepPayActivity";
    TextView textView;
    LinearLayout alipayBtn;
    Payment payment;
    Order order;
    String productName;
    Double amount;
    Long paymentId;
    Boolean ifguidedetail;
    private Activity activity = this;
    private MutexGroup mutexGroup;
    /**
     * The what value for messages carrying a PayResult; handleMessage ignores messages with any
     * other what.
     */
    final int PAY_MESSAGE = 0x1;
    /**
     * Created in a field initializer, so it already exists when the constructor builds
     * payCallBack. The no-argument Handler constructor binds it to the Looper of the thread that
     * creates the activity.
     */
    protected Handler mHandler = new WeakHandler(this);
    private IPay aliPay;
    private PayCallBack payCallBack;

    public GuideOrderStepPayActivity() {
        // The callback does no UI work itself and only posts the result, so the screen changes
        // happen through mHandler on its Looper, whichever thread the pay client calls back on.
        payCallBack = new PayCallBack() {

            @Override
            public void onResult(PayResult result) {
                mHandler.sendMessage(mHandler.obtainMessage(PAY_MESSAGE, result));
            }

        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setupActionBar(activity, getResources().getString(R.string.order_traveler), null, null);
        setContentView(R.layout.guide_order_step_pay_activity);
        // initData must run first: setData reads amount, and onClick later reads payment.
        initData();
        initView();
        setData();
    }

    private void initData() {
        // Missing extras fall back to 0 for amount and paymentId and to false for the flag;
        // productName is null when absent.
        amount = getIntent().getDoubleExtra("amount", 0);
        paymentId = getIntent().getLongExtra("paymentId", 0);
        productName = getIntent().getStringExtra("productName");
        ifguidedetail = getIntent().getBooleanExtra("ifguidedetail", false);

        payment = new Payment();
        payment.setAmount(amount);
        payment.setId(paymentId);
        payment.setProductName(productName);
    }

    private void initView() {
        textView = ((TextView) findViewById(R.id.order_pay_total_amount));
        alipayBtn = ((LinearLayout) findViewById(R.id.order_pay_alipay));

        LinearLayout backBtn = (LinearLayout) findViewById(R.id.action_back);

        alipayBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

    }

    private void setData() {
        // Uses Double.toString, so an amount of 25 is shown as "25.0".
        textView.setText(String.valueOf(amount));

    }

    protected void handleMessage(Message msg) {
        switch (msg.what) {
        case PAY_MESSAGE:
            PayResult result = (PayResult) msg.obj;
            // Code 1 is the only case that finishes this screen after opening the success page.
            // Codes 6 and 7 only show a toast, leaving the user here to try again. Any other code
            // opens the failure page while this screen stays on the back stack.
            switch (result.getCode()) {
            case 1:
                startActivity(new Intent(this, TradeSuccessActivity.class));
                finish();
                break;
            case 6:
                UiHelper.showShortToast(this, "取消支付");
                break;
            case 7:
                UiHelper.showShortToast(this, "订单错误");
                break;
            default:
                startActivity(new Intent(this, TradeFailedActivity.class));
                break;
            }

            break;

        }

    }

    /**
     * Holds the activity weakly so a pending pay message does not keep a finished activity
     * reachable; if the activity has been collected, the message is dropped.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<GuideOrderStepPayActivity> activityRef;

        public WeakHandler(GuideOrderStepPayActivity activity) {
            this.activityRef = new WeakReference<GuideOrderStepPayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GuideOrderStepPayActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.order_pay_alipay:
            // The id is sent as text, so 42 becomes "42"; the amount comes from the field read in
            // initData.
            buildPayForPelnovel(payment.getId().toString(), amount, payment.getProductName(), activity);
            break;
        case R.id.action_back:
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The positive button closes this screen without paying, and the negative button only
            // dismisses the dialog.
            builder.setMessage("亲,如果您现在还不想支付,后续可以进入我的订单支付");
            builder.setTitle("确认");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            break;
        default:
            break;
        }

    }

    /**
     * 向服务器请求支付签名，成功后调起支付宝支付。
     * @param paymentId 支付ID
     * @param amount 需要支付的金额
     * @param productName 支付标题 名称
     * @param activity 调用上下文
     */
    void buildPayForPelnovel(String paymentId, final double amount, String productName, final Activity activity) {
        HttpRequest r = HttpRequest.create(ApiUrls.paymentAlipayMobileUrl);
        r.addParam("payment_id", paymentId);
        // Concatenation gives Double.toString text, so 99.5 is sent as "99.5" and 100 as "100.0".
        r.addParam("amount", amount + "");
        r.addParam("payment_method", "alipay");
        r.addParam("product_name", productName);
        NetCenter.getInstance().start();
        NetCenter.getInstance().submit(r, new BaseNetCallback(activity) {

            @Override
            protected void onResponse(final HttpRequest request, final Object obj) {
                // obj is cast to String, matching the type parseSign returns from the response
                // body.
                startPay(request, (String) obj);
            }

            @Override
            protected Object parseResponse(final String response) throws Exception {
                return parseSign(response);
            }

            protected String parseSign(final String response) throws Exception {
                return new SignParser().parseInfo(response);
            }

            protected void startPay(final HttpRequest request, final String sign) {
                try {
                    // The Alipay client is created on first use and reused for later taps on this
                    // screen.
                    if (aliPay == null) {
                        aliPay = new AliPay(GuideOrderStepPayActivity.this);
                    }
                    aliPay.pay(sign, payCallBack);
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.startActivity(new Intent(activity, TradeFailedActivity.class));
                }
            }

            @Override
            protected void onFailure(HttpRequest request, Exception ex) {
                // A network failure only shows a toast; the user can tap the Alipay row again to
                // resend the request.
                UiHelper.showShortToast(activity.getApplicationContext(), "服务器出错,请重试");
            }

            @Override
            protected void onFinish(HttpRequest request) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name depends on which flow launched the payment, and onPause ends the same name
        // so the two calls pair up.
        if (ifguidedetail) {
            MobclickAgent.onPageStart("游客－向导详情－付款");
        } else {
            MobclickAgent.onPageStart("游客－活动－付款");
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ifguidedetail) {
            MobclickAgent.onPageEnd("游客－向导详情－付款");
        } else {
            MobclickAgent.onPageEnd("游客－活动－付款");
        }
        MobclickAgent.onPause(this);
    }

}
