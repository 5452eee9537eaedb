/* Stand-in for the Alipay SDK: only the members the app's Alipay wrapper calls. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Alipay payment. No payment can be made here: every order answers resultStatus "6001" (the user
 * cancelled), so nothing is ever paid.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * @param orderInfo the signed order string
     * @param isShowPayLoading whether the SDK shows its loading view
     * @return the keys "resultStatus", "result" and "memo"
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
