package com.zh.tszj.pay;

/**
 * Receives the outcome of either payment path, with the failure message.
 */
public interface PayResultLinstener {
    void resultPaySueccess();

    void resultPayFail(String msg);
}
