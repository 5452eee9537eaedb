/*
 * Lists the user's orders for one status value, read from the fragment arguments, and reloads them
 * on pull-to-refresh. initView sets up the refresh listener, the RecyclerView and its
 * MyOrderAdapter, and stores status. initData then fetches with a loading indicator and onRefresh
 * fetches without one, both through getCommentData. That method sends the cached token and status
 * to getOrderData and fills the adapter. Tapping an order row opens OrderDetailsActivity for that
 * order.
 */
package com.zh.tszj.activity.order.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.android.baselib.dialog.RxDialogSure;
import com.android.baselib.dialog.RxDialogSureCancel;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.order.OrderDetailsActivity;
import com.zh.tszj.activity.order.adapter.MyOrderAdapter;
import com.zh.tszj.activity.order.model.OrderInfo;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.util.List;

public class CommentFragment extends BaseFragment {


    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    LinearLayout ll_no_order;
    MyOrderAdapter adapter;
    /**
     * Order status sent with each request; boxed, and null until initView fills it from the
     * arguments.
     */
    Integer status = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.fm_my_comment;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(getContext(), recyclerView, true);
        // Bundle.getInt returns 0 when the "name" key is absent, so status becomes 0 in that case
        // rather than staying null.
        status = getArguments().getInt("name");
        // The adapter is created here, so initEvent and getCommentData, which both use it, rely on
        // initView having run first.
        adapter = new MyOrderAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // false suppresses the callback's loading display, unlike the first load in initData,
        // which passes true.
        getCommentData(false);
    }
    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getCommentData(true);
    }

    /**
     * Only state 1 touches the list; any other state shows the server message as a toast, and an
     * expired login (101) also opens the login screen.
     */
    protected void getCommentData(boolean load){
        HttpClient.enqueue(HttpClient.getApi(API.class)
                .getOrderData(CacheData.getToken(), status), new ResultDataCallback(getActivity(), load) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                if (resultBean.state != 1) {
                    UToastUtil.showToastShort(msg);
                    if (resultBean.state == 101) {
                        startTo(LoginMain.class, 101, "return");
                    }
                } else {
                    List<OrderInfo> list = resultBean.getListData(OrderInfo.class);
                    // The empty-state view is set from this response's size alone: 0 items shows
                    // it, and 1 or more hides it.
                    if (list.size() == 0) {
                        ll_no_order.setVisibility(View.VISIBLE);
                    } else {
                        ll_no_order.setVisibility(View.GONE);
                    }
                    // curr equal to 1 replaces the adapter contents with this response; any other
                    // value appends the response after the rows already shown.
                    if (curr == 1) {
                        adapter.clearData();
                        adapter.addAll(list);
                    } else {
                        adapter.addAll(list);
                    }
                }
            }

            @Override
            public void onFail(String err) {
                super.onFail(err);
            }
        });
    }

    private void sureCancelDialog(String content, final View.OnClickListener listener) {
        // Confirm/cancel dialog: both buttons close it, and only the confirm button then runs
        // listener with the clicked view.
        final RxDialogSureCancel mRxDialogSureCancel = new RxDialogSureCancel(getContext());
        mRxDialogSureCancel.setContent(content);
        mRxDialogSureCancel.getSureView().setOnClickListener(v -> {
            mRxDialogSureCancel.cancel();
            listener.onClick(v);
        });
        mRxDialogSureCancel.getCancelView().setOnClickListener(v -> {
            mRxDialogSureCancel.cancel();
        });
        mRxDialogSureCancel.show();
    }

    private void sureDialog(String content) {
        // Single-button notice dialog whose button only closes it.
        final RxDialogSure mRxDialogSureCancel = new RxDialogSure(getContext());
        mRxDialogSureCancel.setContent(content);
        mRxDialogSureCancel.getSureView().setOnClickListener(v -> {
            mRxDialogSureCancel.cancel();
        });
        mRxDialogSureCancel.show();
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        adapter.setItemClickListener((view, data, position) -> {
            // Only the row itself reacts here; request code 1 and the order_id go to
            // OrderDetailsActivity.
            if (view.getId() == R.id.item_view) {//订单详情
                startTo(OrderDetailsActivity.class, 1, data.order_id);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
