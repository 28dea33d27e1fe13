package com.pelnovel.traveller.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.pelnovel.traveller.pay.IPay;
import com.pelnovel.traveller.pay.PayCallBack;
import com.pelnovel.traveller.pay.PayResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pays through the Alipay SDK. PayTask blocks until the user is done, so it runs on its own thread;
 * the result is handed back on the main thread.
 */
public class AliPay implements IPay {

    private static final Pattern RESULT_STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AliPay(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void pay(final String sign, final PayCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(sign, true);
                final PayResult payResult = parse(result);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResult(payResult);
                    }
                });
            }
        }).start();
    }

    /**
     * The SDK answers "resultStatus={9000};memo={...};result={...}": 9000 paid, 6001 cancelled by
     * the user, 4000 the order could not be paid.
     */
    static PayResult parse(String result) {
        Matcher matcher = RESULT_STATUS.matcher(result);
        String status = matcher.find() ? matcher.group(1) : null;
        if ("9000".equals(status)) {
            return new PayResult(PayResult.SUCCESS);
        } else if ("6001".equals(status)) {
            return new PayResult(PayResult.CANCELED);
        } else if ("4000".equals(status)) {
            return new PayResult(PayResult.ORDER_ERROR);
        }
        return new PayResult(PayResult.FAILED);
    }
}
