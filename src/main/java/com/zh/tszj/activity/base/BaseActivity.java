/*
 * Base for the app's activities that adds list paging, a shared web-page launcher and a confirm
 * dialog on top of UBaseActivity. onCreate fills the inherited activity and context fields and
 * makes the status bar translucent before subclasses run their own setup. As the refresh and
 * load-more listener, it keeps curr in step with the refresh layout: a refresh goes back to page
 * 1, each load-more moves one page on, and limit sets a page size of 15.
 */
package com.zh.tszj.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.baselib.ui.UBaseActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;
import com.zh.tszj.dialog.SureDialog;
import com.zh.tszj.webview.ShopWebActivity;

public abstract class BaseActivity extends UBaseActivity implements OnRefreshLoadMoreListener {
    //第几页
    public int curr = 1;
    //每页的条数
    public int limit = 15;
    public String TAG = "TAG";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        // TAG becomes the runtime subclass name, such as AddDebateActivity, not this base class.
        TAG = getClass().getSimpleName();
        StatusBarUtil.setTranslucentStatus(activity);
    }

    public void starToWeb(String shopId, String webType) {
        Intent intent = new Intent(BaseActivity.this, ShopWebActivity.class);
        intent.putExtra("shopId", shopId);
        intent.putExtra("values", webType);
        startActivity(intent);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        //加载更多
        refreshLayout.finishLoadMore(true);
        // The load-more indicator is closed as successful before curr advances; after two
        // load-mores from a fresh start curr is 3.
        curr++;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        //刷新
        refreshLayout.finishRefresh(true);
        curr = 1;
    }

    /**
     * listener runs only after the dialog closes on confirm and must not be null, since it is
     * called without a check; cancel just closes the dialog.
     */
    public void showDialogs(String content, View.OnClickListener listener) {
        SureDialog sureDialog = new SureDialog(this);
        sureDialog.setContent(content);
        sureDialog.setSureListener(v -> {
            sureDialog.dismiss();
            listener.onClick(v);
        });
        sureDialog.setCancelListener(v -> sureDialog.dismiss());
        sureDialog.show();
    }
}
