package com.zh.tszj.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.android.baselib.scaner.tools.RxBarTool;
import com.just.agentweb.AgentWeb;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.config.CacheConfig;
import com.zh.tszj.config.CacheData;

/**
 * My wallet: the web page "my_wallet", which is handed the token once it has loaded, as
 * ShopWebActivity does with its goods page.
 */
public class MyWalleActivity extends BaseActivity {

    private LinearLayout layout;
    AgentWeb mAgentWeb;

    @Override
    protected int onLayoutResID() {
        return R.layout.act_me_walle;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBarTool.StatusBarLightMode(this);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(layout, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebChromeClient(new WebChromeClient())
                .setWebViewClient(mWebViewClient)
                .createAgentWeb()
                .ready()
                .go(CacheConfig.getUrl_web() + "my_wallet");
        mAgentWeb.getAgentWebSettings().getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    protected void back() {
        if (!mAgentWeb.back()) {
            super.back();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
            view.post(() -> mAgentWeb.getJsAccessEntrace().quickCallJs("getInfo", CacheData.getToken()));
        }
    };
}
