/*
 * Shows a goods page in an AgentWeb view, loading a URL built from the shop id and an optional
 * code passed in the intent. The page talks to native code through an AndroidInterface object
 * registered as "android", which is built from this AgentWeb, this activity and the id. Each
 * finished load sends the stored token to the page's getInfo function. The back action walks the
 * page history before it leaves the activity.
 */
package com.zh.tszj.webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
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

public class ShopWebActivity extends BaseActivity {

    private LinearLayout layout;
    AgentWeb mAgentWeb;
    /**
     * Intent extra key for the goods id that is placed in the page URL.
     */
    public static final String ID ="shopId";
    private String id;
    /**
     * Intent extra key for the code; values shorter than five characters are dropped.
     */
    public static final String VALUE ="values";
    private String value="";

    @Override
    protected int onLayoutResID() {
        return R.layout.act_me_walle;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reads both extras and also fills the id and value fields. A value of "abc" is shorter than 5
     * and becomes "", which gives the base URL plus "goods?id=7&code=". A missing id is formatted
     * as "null".
     */
    private String getUrl(){
        id = getIntent().getStringExtra(ID);
        value= getIntent().getStringExtra(VALUE);
        if(TextUtils.isEmpty(value)||value.length()<5){
            value="";
        }
        String url = String.format(CacheConfig.getUrl_web()+"goods?id=%s&code=%s",id,value);
        Log.e(TAG,"getUrl: "+url);
        return url;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate, separately from the page setup done in initView.
        RxBarTool.StatusBarLightMode(this);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // getUrl must run before the AgentWeb setup, because it also sets id, which
        // AndroidInterface receives a few steps later.
        String url = getUrl();
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(new WebChromeClient())
                .setWebViewClient(mWebViewClient)
                .createAgentWeb()
                .ready()
                .go(url);
        // Unlike the homepage, the bridge object is a separate AndroidInterface rather than this
        // activity.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterface(mAgentWeb,this,id));
        // Every load skips the WebView cache, so the goods page is always fetched fresh.
        mAgentWeb.getAgentWebSettings().getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        final WebView webView = mAgentWeb.getWebCreator().getWebView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            /**
             * 在android 5.0上 mixed content mode的默认值已经改变。
             * Android 5.0（API级别21）及更高的默认值设置为 MIXED_CONTENT_NEVER_ALLOW。
             */
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        /**
         * 开启DOM storage API 功能
         */
        webView.getSettings().setDomStorageEnabled(true);

    }

    @Override
    protected void back() {
       // mAgentWeb.back() already navigates back inside the page history when it can
       if(!mAgentWeb.back()){
           // Leaves through the BaseActivity back handling only when the page has no history to
           // return to.
           super.back();
       }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAgentWeb stays null if initView never created it.
        if (mAgentWeb != null) {
            mAgentWeb.destroy();
        }
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e(TAG, "onPageStarted: "+url );
            onStart("");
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
            Log.e(TAG, "onPageFinished: "+url );
            onEnd("");
            // Deferred to the view's message queue. Only URLs accepted by CacheConfig.isWebOrigin
            // receive the token, and unlike the homepage, no user id is sent.
            view.post(() -> {
                if (!CacheConfig.isWebOrigin(view.getUrl())) return;
                String token = CacheData.getToken();
                mAgentWeb.getJsAccessEntrace().quickCallJs("getInfo",token);
            });
        }
    };
}
