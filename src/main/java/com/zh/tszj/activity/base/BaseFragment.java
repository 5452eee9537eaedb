/*
 * Fragment counterpart of the activity base: it holds the page counter curr, a page size of 10, a
 * category id and an isShowDel flag, and handles refresh and load-more the same way. onRefresh
 * resets curr to 1 and onLoadMore adds one, each closing the layout's indicator as successful
 * first. starToWeb opens ShopWebActivity with the shop id under "shopId" and the page type under
 * "values", and showDialog wraps SureDialog with dismiss-then-callback confirm handling.
 */
package com.zh.tszj.activity.base;

import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;

import com.android.baselib.ui.UBaseFragment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zh.tszj.dialog.SureDialog;
import com.zh.tszj.webview.ShopWebActivity;

public abstract class BaseFragment extends UBaseFragment implements OnRefreshLoadMoreListener {

    public int curr = 1;//第几页
    public int limit = 10;//每页的条数
    private int classId = 0;//分类的Id
    public String TAG = "TAG";

    public boolean isShowDel = false;

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, so TAG stays the plain "TAG" until the fragment first starts.
        TAG = getClass().getSimpleName();
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    /**
     * Does nothing here; the argument is ignored unless a subclass overrides it.
     */
    public void setData(Object o) {
    }

    public void starToWeb(String shopId, String webType) {
        Intent intent = new Intent(getContext(), ShopWebActivity.class);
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
        curr++;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        //刷新
        refreshLayout.finishRefresh(true);
        curr = 1;
    }

    public void showDialog(String content, View.OnClickListener listener) {
        // getActivity() is the dialog context, so this should only be called while the fragment is
        // attached.
        SureDialog sureDialog = new SureDialog(getActivity());
        sureDialog.setContent(content);
        sureDialog.setSureListener(v -> {
            sureDialog.dismiss();
            listener.onClick(v);
        });
        sureDialog.setCancelListener(v -> sureDialog.dismiss());
        sureDialog.show();
    }
}
