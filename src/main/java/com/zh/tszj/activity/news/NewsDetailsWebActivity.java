/*
 * Shows a news item whose content is a web page. initView reads the "ID" extra and calls newsById,
 * and a successful result passes its link_url to initWebView. initWebView configures the WebView
 * and attaches mWebViewClient before loading, so page start and finish reach onStart and onEnd.
 * back() walks the WebView history before leaving the screen.
 */
package com.zh.tszj.activity.news;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UNavigationBar;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.activity.news.model.NewsBean;

public class NewsDetailsWebActivity extends BaseActivity {
    private UNavigationBar uNavigationBar;
    private WebView webview;
    /**
     * Stays null when the "ID" extra is missing or empty, because the fallback is the field
     * itself; newsById then sends null.
     */
    private String id;
    private String link_url = "https://www.baidu.com/";
    private NewsBean newsBean;

    @Override
    protected int onLayoutResID() {
        return R.layout.act_news_details_web;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setBack(this);
        uNavigationBar.setTitle("资讯详情");
        id = TextUtils.isEmpty(getIntent().getStringExtra("ID")) ? id : getIntent().getStringExtra("ID");
        newsById(true);
    }

    private void newsById(boolean isLoading) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsById(id, CacheData.getToken()),
                new ResultDataCallback(activity, isLoading) {
                    @Override
                    public void onResult(ResultBean bean, String msg) {
                        if (bean.state == 1) {
                            Log.e(TAG, "onResult: " + bean.json);
                            newsBean = bean.getObjData(NewsBean.class);
                            // The page loads only on state 1. Any other state toasts msg and
                            // leaves the WebView empty.
                            initWebView(newsBean.link_url);
                        } else
                            UToastUtil.showToastShort(msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    private void initWebView(String url_link) {
        WebSettings webSettings = webview.getSettings();
        // 自适应屏幕
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Cached copies are served when present, and the network is used only otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBlockNetworkImage(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Mixed content mode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        // The client is attached before loadUrl so that the first page's start and finish events
        // reach it.
        webview.setWebViewClient(mWebViewClient);
        webview.loadUrl(url_link);
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e(TAG, "onProgressChanged: " + url);
            onStart("");
        }

        // Re-applies the JavaScript, image and mixed-content settings for each resource the page
        // loads.
        @Override
        public void onLoadResource(WebView view, String url) {
            WebSettings webSettings = webview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBlockNetworkImage(false);
            if (Build.VERSION.SDK_INT >= 21) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            super.onLoadResource(view, url);
            Log.e(TAG, "onLoadResource: " + url);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Log.e(TAG, "shouldInterceptRequest: " + request);
            // Returning null lets the WebView fetch each request itself; this override only logs.
            return null;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // A certificate error cancels the load instead of continuing it.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps link navigation inside this WebView.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onEnd("");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void back() {
        // Each back press steps back one page in the WebView history; the base back() runs only
        // when no history is left.
        if (webview.canGoBack()) {
            webview.goBack();
        } else
            super.back();
    }

    @Override
    public void onClick(View view) {

    }
}
