/*
 * Builds an app-payment order string, hands it to the Alipay SDK on a worker thread and sends the
 * SDK's answer, wrapped in PayResult, to one of two callback methods on the main thread. A caller
 * gets one instance for an activity, sets the callback, then calls payV2. The callback's two auth
 * methods are never called here.
 */
package com.zh.tszj.alipay;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Pays through the Alipay SDK. PayTask blocks, so it runs on its own thread; the result comes back
 * to the callback on the main thread.
 */
public class AlipayUtils {
    private static final String APP_ID = "YOUR_ALIPAY_APP_ID";

    private Activity activity;
    private AlipayResultCallback resultCallback;
    /**
     * Bound to the main looper rather than the current thread's, so the result reaches the
     * callback on the UI thread whichever thread built this object.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private AlipayUtils(Activity activity) {
        this.activity = activity;
    }

    public static AlipayUtils getNewAliPay(Activity activity) {
        return new AlipayUtils(activity);
    }

    public void setResultCallback(AlipayResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Pays amount (yuan, e.g. "12.5") for order orderNo.
     */
    public void payV2(String amount, String subject, String orderNo) {
        // Built before the thread starts, so the worker only reads a finished string.
        String orderInfo = buildOrderInfo(amount, subject, orderNo);
        new Thread(() -> {
            // true asks the SDK to show its own loading view; the call returns only once the
            // payment flow has ended.
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            PayResult payResult = new PayResult(result);
            handler.post(() -> {
                // Every other status, a null one included, goes to payResultFail.
                if ("9000".equals(payResult.getResultStatus())) {
                    // The callback is used without a null check, so setResultCallback must be
                    // called before the payment finishes.
                    resultCallback.payResultSuccess(payResult);
                } else {
                    resultCallback.payResultFail(payResult);
                }
            });
        }).start();
    }

    /**
     * The order string of an app payment: fixed parameters plus the order as biz_content.
     */
    private String buildOrderInfo(String amount, String subject, String orderNo) {
        JSONObject bizContent = new JSONObject();
        bizContent.put("out_trade_no", orderNo);
        bizContent.put("total_amount", amount);
        bizContent.put("subject", subject);
        bizContent.put("product_code", "QUICK_MSECURITY_PAY");
        // Percent-encoding the JSON keeps its own & and = characters from splitting the parameter
        // list.
        return "app_id=" + APP_ID
                + "&method=alipay.trade.app.pay"
                + "&charset=utf-8"
                + "&version=1.0"
                + "&biz_content=" + Uri.encode(bizContent.toJSONString());
    }

    public interface AlipayResultCallback {
        void payResultSuccess(PayResult payResult);

        void payResultFail(PayResult payResult);

        void alipayAuthFail(AuthResult authResult);

        void alipayAuthSuccess(AuthResult authResult);
    }
}
