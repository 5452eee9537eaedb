/*
 * WebViewClient for GameActivity that shows the loading state while a page loads. Once a page
 * finishes, it hands the login token to the page's getInfo function, but only when the page's
 * scheme, host and port match the launch gameUrl.
 */
package com.zh.tszj.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zh.tszj.config.CacheData;

class GameWebViewClient extends WebViewClient {

    final GameActivity gameActivity;

    GameWebViewClient(GameActivity gameActivity) {
        this.gameActivity = gameActivity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        Log.e(gameActivity.TAG, "onPageStarted: " + url);
        gameActivity.onStart("");
    }

    @Override
    public void onLoadResource(WebView view, String url) {

        super.onLoadResource(view, url);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.e(gameActivity.TAG, "onPageFinished: " + url);

        gameActivity.onEnd("");

        // 页面加载完后把 token 传给页面
        view.post(() -> {
            // Checked inside the posted task against the view's current URL, so a view now showing
            // another origin gets nothing.
            if (!isGameOrigin(view.getUrl())) return;
            String token =  CacheData.getToken();
            gameActivity.mAgentWeb.getJsAccessEntrace().quickCallJs("getInfo", token);
        });
    }

    private boolean isGameOrigin(String pageUrl) {
        String gameUrl = gameActivity.getIntent().getStringExtra("gameUrl");
        if (pageUrl == null || gameUrl == null) return false;
        Uri page = Uri.parse(pageUrl);
        Uri game = Uri.parse(gameUrl);
        // Origins must match exactly, with scheme and host compared case-insensitively. A host
        // with an explicit port 443 against the same host with no port fails, because getPort
        // returns 443 for one and -1 for the other. A page with no host is always rejected.
        return page.getHost() != null
                && page.getHost().equalsIgnoreCase(game.getHost())
                && page.getScheme() != null
                && page.getScheme().equalsIgnoreCase(game.getScheme())
                && page.getPort() == game.getPort();
    }

}
