// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk), a billing service that no registry serves. There is
// no Alipay app or account here, so no order is ever paid: pay answers a failed payment (resultStatus 4000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Runs on a worker thread in the app; answers "resultStatus={…};memo={…};result={…}". */
    public String pay(String orderInfo, boolean showLoading) {
        // Ignores orderInfo and always answers a failure, unlike the Alipay SDK, which opens the
        // payment for the order.
        return "resultStatus={4000};memo={订单支付失败};result={}";
    }
}
