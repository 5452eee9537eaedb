/* Stand-in for the Alipay SDK: only the members the app's Alipay wrapper calls. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Alipay authorisation. No authorisation can be granted here: every request answers
 * resultStatus "6001" (the user cancelled).
 */
public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /**
     * @param authInfo the signed authorisation request
     * @param isShowLoading whether the SDK shows its loading view
     * @return the keys "resultStatus", "result" and "memo"
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
