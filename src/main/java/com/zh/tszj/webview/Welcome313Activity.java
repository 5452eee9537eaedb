package com.zh.tszj.webview;

/**
 * The 313 store's page, opened with the goods page's extras (shopId, values).
 */
public class Welcome313Activity extends ShopWebActivity {
}
