// Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt). It always answers that
// the payment was not made: Alipay's service cannot be reached. A test may replace it with a
// Robolectric shadow kept among the tests; nothing here can make it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Blocks like the SDK's pay call and answers "resultStatus={code};memo={text};result={...}".
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6002};memo={Alipay cannot be reached};result={}";
    }
}
