/* Stand-in for the Alipay SDK: only the members the app's Alipay wrapper calls. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Alipay payment. No payment can be made here: every order answers resultStatus STATUS_UNPAID,
 * so nothing is ever paid.
 */
public class PayTask {
    /** resultStatus of an order that was not paid. */
    private static final String STATUS_UNPAID = "unpaid";

    public PayTask(Activity activity) {
    }

    /**
     * @param orderInfo the signed order string
     * @param isShowPayLoading whether the SDK shows its loading view
     * @return the keys "resultStatus" and "memo" (a readable note on the outcome)
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_UNPAID);
        result.put("memo", "支付宝支付不可用");
        return result;
    }
}
