/*
 * Shows the goods of one store in a two-column grid, taking the store id from the launching
 * intent's action. One request is made at creation; the response fills the adapter through the
 * same clear-or-append logic as the other lists, keyed on the inherited curr. Tapping an item
 * hands its id to starToWeb. A failed state shows the server message as a toast.
 */
package com.zh.tszj.activity.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.shop.adapter.GoodsAdapter;
import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.api.API;
import com.zh.tszj.other.FullyGridLayoutManager;

import java.util.List;

import butterknife.BindView;

public class List311Activity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    GoodsAdapter adapter;
    String storeId = "";

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The id is read from the intent action, not from an extra, and is the only value the
        // request sends.
        storeId = getIntent().getAction();
        adapter = new GoodsAdapter(this);
        // The override returns the superclass span count unchanged.
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(context, 2) {
            @Override
            public int getSpanCount() {
                return super.getSpanCount();
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Each tap passes the item id and the fixed "0" to starToWeb.
        adapter.setItemClickListener((view, detailsModel, i) -> starToWeb(detailsModel.id, "0"));
        // No refresh listener is registered, so this is the only request the screen makes.
        getShopList(false);
    }


    /**
     * 请求商品
     */
    protected void getShopList(boolean loading) {
        // Only the store id is sent; curr and limit are not part of this request.
        HttpClient.enqueue(HttpClient.getApi(API.class).getThreeOneThreeGoods(storeId),
                new ResultDataCallback(this, loading) {
                    @Override
                    public void onResult(ResultBean bean, String msg) {
                        if (bean.state == 1) {
                            List<GoodsDetails> listData = bean.getListData(GoodsDetails.class);
                            // The request ignores curr, but the inherited counter still decides
                            // whether the list is cleared or extended.
                            if (curr == 1) {
                                adapter.clearData();
                                adapter.addData(listData);
                            } else {
                                adapter.addData(listData);
                            }
                            // An empty or null result moves curr back one, as on the paged lists.
                            if (listData == null || listData.size() < 1) {
                                curr--;
                            }
                        } else {
                            // A state other than 1 shows the server message as a short toast and
                            // leaves the list as it was.
                            UToastUtil.showToastShort(msg);
                        }

                    }

                    @Override
                    public void onFail(String msg) {
                        // Network failure only goes to the base callback; no toast is shown here.
                        super.onFail(msg);
                    }
                });
    }

    public void onBack(View view) {
        finish();
    }


    @Override
    protected int onLayoutResID() {
        return R.layout.activity_list311;
    }

}
