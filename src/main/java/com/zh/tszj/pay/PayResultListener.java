/*
 * Callback for a payment's end: success, or failure with a message.
 */
package com.zh.tszj.pay;

public interface PayResultListener {
    void resultPaySuccess();

    void resultPayFail(String msg);
}
