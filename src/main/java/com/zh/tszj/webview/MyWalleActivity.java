package com.zh.tszj.webview;

import com.zh.tszj.config.CacheConfig;

/**
 * My wallet: the web page "my_wallet", shown as ForumWebActivity shows a post (the page is handed
 * the token once it has loaded).
 */
public class MyWalleActivity extends ForumWebActivity {

    @Override
    protected String getUrl() {
        return CacheConfig.getUrl_web() + "my_wallet";
    }
}
