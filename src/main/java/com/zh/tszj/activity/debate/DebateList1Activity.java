/*
 * Lists debates in a two-column grid, with a web banner above it loaded from the app's web base
 * URL into an AgentWeb view. After the banner page finishes loading, the cached login token is
 * passed to the page's getInfo function. Pages of debates are requested through getDebateList. The
 * isLoadMore flag, set just before each request, decides in the callback whether the results are
 * appended to the local list or replace it. The adapter is then rebuilt from that whole list.
 */
package com.zh.tszj.activity.debate;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.view.UNavigationBar;
import com.just.agentweb.AgentWeb;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.debate.adapter.DebateListAdapter;
import com.zh.tszj.activity.debate.bean.DebateListItemBean;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.config.CacheConfig;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;
import com.zh.tszj.webview.AndroidInterface;

import java.util.ArrayList;
import java.util.List;

public class DebateList1Activity extends BaseActivity {
    UNavigationBar uNavigationBar;
    SmartRefreshLayout refreshLayout;
    RecyclerView list_content;
    private LinearLayout web_banner;
    DebateListAdapter adapter;
    /**
     * The full set of debates shown so far; the adapter is refilled from this list after every
     * successful response.
     */
    List<DebateListItemBean> list = new ArrayList<>();
    /**
     * Written by onRefresh and onLoadMore before their request and read later in the callback, so
     * it describes the most recently started request.
     */
    boolean isLoadMore = false;
    AgentWeb mAgentWeb;
    @Override
    protected int onLayoutResID() {
        return R.layout.activity_debate_list1;
    }
    @Override
    protected void initView(@Nullable Bundle savedInstaceState) {
        super.initView( savedInstaceState );
        initWeb();
        uNavigationBar.setTitle("辩");
        uNavigationBar.setBack(this);
        uNavigationBar.setRightImg(R.mipmap.ic_add_white);
        // Adding a debate needs a login; otherwise a dialog offers the login screen with request
        // code 1, and fast repeated taps are ignored.
        uNavigationBar.setRightImgOnClick(view-> {
            if (UButtonUtil.isFastClick()) return;
            if (CacheData.getIsLogin()) {
                startTo(AddDebateActivity.class);
            } else {
                showDialogs("请先登录账号",view1 -> {
                    startTo(LoginMain.class, 1, "return");
                });
            }
        });
        refreshLayout.setOnRefreshLoadMoreListener(this);
        adapter = new DebateListAdapter(this);
        adapter.addAll(list);
        // Two columns per row.
        ViewUtils.initGridRV(this, list_content,2, true);
        list_content.setAdapter(adapter);
    }

    private void initWeb() {
        // The WebView fills web_banner and opens the web base URL with "banner" appended.
        mAgentWeb = AgentWeb.with( this )
                .setAgentWebParent( web_banner, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) )
                .useDefaultIndicator()
                .setWebChromeClient( new WebChromeClient() )
                .setWebViewClient( mWebViewClient )
                .createAgentWeb()
                .ready()
                .go( CacheConfig.getUrl_web() + "banner" );
        // Page scripts reach the AndroidInterface object under the JavaScript name "android".
        mAgentWeb.getJsInterfaceHolder().addJavaObject( "android", new AndroidInterface( mAgentWeb, this, "" ) );
        WebView webView = mAgentWeb.getWebCreator().getWebView();
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            // From API 21 on, a WebView blocks HTTP content inside an HTTPS page by default;
            // compatibility mode allows some of it to load.
            webView.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE );
        }
        // Turns on DOM storage so the banner page can use localStorage and sessionStorage.
        webView.getSettings().setDomStorageEnabled( true );
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e(TAG, "onPageStarted: "+url );
            // Paired with the onEnd call in onPageFinished.
            onStart("");
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource( view, url );
        }


        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest( view, request );
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished( view, url );
            Log.e(TAG, "onPageFinished: "+url );
            onEnd("");
            // Passes the login token to the page's getInfo function after loading, since that
            // function exists only once the page has run. Posting queues the call until after this
            // callback returns. Only a page of the app's own web origin gets it.
            view.post(() -> {
                // The URL is read when the posted task runs, not taken from the finished-page
                // argument, so a navigation in between is checked against the page currently
                // shown.
                if (!CacheConfig.isWebOrigin(view.getUrl())) return;
                String token = CacheData.getToken();
                mAgentWeb.getJsAccessEntrace().quickCallJs( "getInfo", token );
            });
        }
    };
    @Override
    protected void initData(@Nullable Bundle savedInstaceState) {
        super.initData(savedInstaceState);
        // The first load requests page 0, while a refresh requests page 1.
        getDebateList(0,10);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        isLoadMore = true;
        // curr is passed as it stands; this class does not advance it itself.
        getDebateList(curr,10);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        isLoadMore = false;
        getDebateList(1,10);
    }

    private void getDebateList(int page,int size){
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).getDiscussData(page,size), new ResultDataCallback(this,true) {
            @Override
            public void onResult(ResultBean result, String message) {
                // Runs for every response, before its state is checked.
                onEnd("");
                if (result.state == 1){
                    List<DebateListItemBean> data = result.getListData(DebateListItemBean.class);
                    // A null list leaves both the list and the adapter unchanged.
                    if (data != null) {
                        if (isLoadMore)
                            list.addAll(data);
                        else {
                            list.clear();
                            list.addAll(data);
                        }
                        // The adapter is cleared and refilled from the whole list; for example,
                        // after a first page of 10 and a second of 10 it holds 20 items.
                        adapter.clearData();
                        adapter.addData(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            @Override
            public void onFail(String result) {
                super.onFail(result);
                onEnd("");
            }
        });
    }

    @Override
    protected void back() {
        super.back();
        // finish runs after the base back handling.
        finish();
    }

}
