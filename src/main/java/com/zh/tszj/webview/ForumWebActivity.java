/*
 * Shows a forum post in an AgentWeb view. getUrl builds the address from the web base and the id,
 * and initView loads it and exposes an AndroidInterface to the page's scripts as "android". After
 * each load the login token goes to the page's getInfo function. Back presses step through page
 * history first, and the web view is destroyed with the activity.
 */
package com.zh.tszj.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.config.CacheConfig;
import com.zh.tszj.config.CacheData;

/**
 * Forum post details as a web page, like ShopWebActivity. The post id arrives as the Intent action.
 */
public class ForumWebActivity extends BaseActivity {

    private LinearLayout layout;
    AgentWeb mAgentWeb;
    private String id;

    @Override
    protected int onLayoutResID() {
        return R.layout.act_forum_web;
    }

    protected String getUrl() {
        // Kept in a field because initView hands the id to AndroidInterface after calling getUrl.
        id = getIntent().getAction();
        String url = String.format(CacheConfig.getUrl_web() + "post_details?id=%s", id);
        Log.e(TAG, "getUrl: " + url);
        return url;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        String url = getUrl();
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(new WebChromeClient())
                .setWebViewClient(mWebViewClient)
                .createAgentWeb()
                .ready()
                .go(url);
        // This runs after getUrl, which sets id; an override of getUrl that does not assign id
        // leaves it null here.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterface(mAgentWeb, this, id));
        // Pages skip the HTTP cache and load from the network, and DOM storage is switched on for
        // the page's scripts.
        mAgentWeb.getAgentWebSettings().getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mAgentWeb.getWebCreator().getWebView().getSettings().setDomStorageEnabled(true);
    }

    @Override
    protected void back() {
        // Goes back in the page history first.
        if (!mAgentWeb.back()) {
            super.back();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if the activity is destroyed before initView assigned it.
        if (mAgentWeb != null) {
            mAgentWeb.destroy();
        }
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            onStart("");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onEnd("");
            // Posted to the view's queue so it runs after this callback returns. The token is sent
            // only when the loaded URL passes CacheConfig.isWebOrigin.
            view.post(() -> {
                if (CacheConfig.isWebOrigin(view.getUrl())) mAgentWeb.getJsAccessEntrace().quickCallJs("getInfo", CacheData.getToken());
            });
        }
    };
}
