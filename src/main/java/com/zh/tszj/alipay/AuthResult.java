package com.zh.tszj.alipay;

/**
 * The answer of an Alipay authorisation. The app only pays and never authorises, so nothing fills
 * it; it names the type of the callback's auth methods.
 */
public class AuthResult {
}
