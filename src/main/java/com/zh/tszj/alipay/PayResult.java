package com.zh.tszj.alipay;

import java.util.Map;

/**
 * The answer of an Alipay payment. resultStatus "9000" means paid.
 */
public class PayResult {
    private String resultStatus;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * Alipay's readable note on the outcome.
     */
    public String getMemo() {
        return memo;
    }
}
