/*
 * Lists the user's orders for one status value from the fragment arguments and lets the user act
 * on each one. initView sets up the refresh listener, the list and MyOrderAdapter, and stores
 * status; initData loads with a loading indicator and onRefresh reloads without one, both via
 * getOrderData. Row button clicks, handled in initEvent, open order details, show a notice dialog,
 * or confirm through a dialog and then call updateOrderStatus, deleteOrder or returnMoney. On
 * success, each of those requests edits the clicked OrderInfo and the adapter's list in place
 * instead of reloading. Any response with state 101 opens the login screen.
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

public class OrderFragment extends BaseFragment {


    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    LinearLayout ll_no_order;
    MyOrderAdapter adapter;
    /**
     * Status sent with each list request; updateOrderStatus also uses it to decide whether a
     * changed order stays in the list. Null until initView sets it.
     */
    Integer status = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.fm_my_order;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(getContext(), recyclerView, true);
        // Bundle.getInt gives 0 when "name" is absent, so a missing argument behaves like status
        // 0.
        status = getArguments().getInt("name");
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
        // false turns off the callback's loading display; the first load in initData passes true.
        getOrderData(false);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getOrderData(true);
    }

    protected void getOrderData(boolean showLoading) {
        HttpClient.enqueue(HttpClient.getApi(API.class)
                .getOrderData(CacheData.getToken(), status), new ResultDataCallback(getActivity(), showLoading) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                // Failures other than 101 show the empty-state view without a toast and leave the
                // adapter's rows untouched.
                if (resultBean.state != 1) {
                    if (resultBean.state == 101) {
                        startTo(LoginMain.class, 101, "return");
                    } else {
                        ll_no_order.setVisibility(View.VISIBLE);
                    }
                } else {
                    List<OrderInfo> list = resultBean.getListData(OrderInfo.class);
                    // Visibility depends only on this response: 0 items shows the empty view, and
                    // more hides it.
                    if (list.size() > 0) {
                        ll_no_order.setVisibility(View.GONE);
                    } else {
                        ll_no_order.setVisibility(View.VISIBLE);
                    }
                    // curr equal to 1 clears the adapter before adding; any other value appends.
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
        // Both buttons close the dialog first; only the confirm button then runs listener, so the
        // request starts after the dialog is gone.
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
        // Single-button notice whose button only closes it.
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
            // Dispatches on the id of the clicked view inside the row; the row itself and the pay
            // button both open OrderDetailsActivity with request code 1 and the order_id.
            if (view.getId() == R.id.item_view) {//订单详情
                startTo(OrderDetailsActivity.class, 1, data.order_id);
            } else if (view.getId() == R.id.tv_payfor) {//待付款
                startTo(OrderDetailsActivity.class, 1, data.order_id);
            } else if (view.getId() == R.id.tv_delivery) {//提醒发货
                // Shows a fixed notice only; no request is sent.
                sureDialog("客服已提醒商家尽快配送发货");
            } else if (view.getId() == R.id.tv_again_buy) {//再次购买
            } else if (view.getId() == R.id.tv_cancel) {//取消订单
                sureCancelDialog("您是否要取消此订单？", v -> {
                    // 5 is the status sent for cancel and 3 for confirm receipt; updateOrderStatus
                    // also writes it into data.order_status.
                    updateOrderStatus(5, data);
                });
            } else if (view.getId() == R.id.tv_confirm) {//确认收货
                sureCancelDialog("您是否要确认收货？", v -> {
                    updateOrderStatus(3, data);
                });
            } else if (view.getId() == R.id.tv_comment) {//评价
                sureDialog("评价功能暂未开放...");
            } else if (view.getId() == R.id.iv_delete) {//删除
                // The list changes only after the user confirms and the server answers with state
                // 1.
                sureCancelDialog("您确定删除此订单？",v -> deleteOrder(data));
            } else if (view.getId() == R.id.tv_return) {//退款
                sureCancelDialog("您确定要退款？",v-> returnMoney(data));
            }
        });
    }

    /**
     * The parameter status shadows the field of the same name, hence OrderFragment.this.status
     * below.
     */
    private void updateOrderStatus(int status, OrderInfo data) {
        HttpClient.enqueue(HttpClient.getApi(API.class).updateOrderStatus(CacheData.getToken(), data.order_id, status),
                new ResultDataCallback(getActivity(), true) {
                    @Override
                    public void onResult(ResultBean resultBean, String msg) {
                        if (resultBean.state == 1) {
                            UToastUtil.showToastShort("操作成功");
                            // The clicked OrderInfo is updated in place so its row redraws with
                            // the new status without reloading.
                            data.order_status = status;
                            if (adapter != null) {
                                // In the tab with status 0 the changed order stays and is redrawn;
                                // in any other tab it is dropped. Example: confirming receipt (3)
                                // while status is 0 keeps the row, now showing status 3, while
                                // status 2 removes it.
                                if (OrderFragment.this.status != 0) {
                                    adapter.getData().remove(data);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (resultBean.state == 101) {
                                startTo(LoginMain.class, 101, "return");
                            } else {
                                UToastUtil.showToastShort(msg);
                            }
                        }
                    }

                    @Override
                    public void onFail(String err) {
                        super.onFail(err);
                    }
                });

    }

    private void returnMoney( OrderInfo data) {
        // Refund request for one order; the list changes only when the response state is 1.
        HttpClient.enqueue(HttpClient.getApi(API.class).returnMoney(CacheData.getToken(), data.order_id),
                new ResultDataCallback(getActivity(), true) {
                    @Override
                    public void onResult(ResultBean resultBean, String msg) {
                        if (resultBean.state == 1) {
                            UToastUtil.showToastShort("操作成功");
                            // Here status is the fragment field, so the order takes the tab's
                            // status value, unboxed from Integer.
                            data.order_status = status;
                            if (adapter != null) {
                                // The order is removed from the list whatever the tab's status,
                                // unlike in updateOrderStatus.
                                adapter.getData().remove(data);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            if (resultBean.state == 101) {
                                startTo(LoginMain.class, 101, "return");
                            } else {
                                UToastUtil.showToastShort(msg);
                            }
                        }
                    }

                    @Override
                    public void onFail(String err) {
                        super.onFail(err);
                    }
                });
    }

    private void deleteOrder( OrderInfo data) {
        HttpClient.enqueue(HttpClient.getApi(API.class).delOrder(CacheData.getToken(), data.order_id),
                new ResultDataCallback(getActivity(), true) {
                    @Override
                    public void onResult(ResultBean resultBean, String msg) {
                        if (resultBean.state == 1) {
                            UToastUtil.showToastShort("操作成功");
                            // As with the refund, the tab status is written into the order and
                            // then the row is removed.
                            data.order_status = status;
                            if (adapter != null) {
                                adapter.getData().remove(data);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            if (resultBean.state == 101) {
                                startTo(LoginMain.class, 101, "return");
                            } else {
                                UToastUtil.showToastShort(msg);
                            }
                        }
                    }

                    @Override
                    public void onFail(String err) {
                        super.onFail(err);
                    }
                });
    }

    @Override
    public void onClick(View v) {

    }
}
