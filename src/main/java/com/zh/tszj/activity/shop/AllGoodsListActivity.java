/*
 * Shows goods in a two-column grid under a search box, fetching pages of city goods by keyword.
 * The first load uses an empty keyword. The keyboard search action resets the inherited page
 * counter curr to 1 and queries the typed text, while pull-to-refresh and load-more re-read the
 * trimmed box text. Every path ends in getGoodsData, whose callback replaces the adapter contents
 * when curr is 1, otherwise appends, and steps curr back after an empty page.
 */
package com.zh.tszj.activity.shop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.scaner.tools.RxBarTool;
import com.android.baselib.util.UAppUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.shop.adapter.GoodsAdapter;
import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.api.API;
import com.zh.tszj.other.FullyGridLayoutManager;

import java.util.List;

import butterknife.BindView;

public class AllGoodsListActivity extends BaseActivity {
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.edit_query)
    EditText edit_query;
    /**
     * Keeps the last trimmed query from refresh or load-more; getGoodsData reads its own
     * parameter, which shadows this field.
     */
    String key = "";


    GoodsAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBarTool.StatusBarLightMode(this);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The activity is its own listener, so the onRefresh and onLoadMore overrides below
        // receive the pull gestures.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(context, 2) {
            // Returns the superclass value unchanged, so this anonymous subclass adds no behaviour
            // of its own.
            @Override
            public int getSpanCount() {
                return super.getSpanCount();
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GoodsAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The first page is fetched with an empty keyword, whatever the search box holds.
        getGoodsData("");
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        iv_back.setOnClickListener(v -> back());
        edit_query.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // Only the search action is consumed; returning false for any other action leaves it
            // to the default editor handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                UAppUtil.hintKeyBoard(activity);
                // Going back to page 1 makes the callback replace the shown goods instead of
                // appending the search results to them.
                curr = 1;
                // The text is passed untrimmed here, while refresh and load-more trim it first.
                getGoodsData(textView.getText().toString());
                return true;
            }
            return false;
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The base handler runs before the request, so any change it makes to curr is already in
        // place.
        super.onRefresh(refreshLayout);
        key = edit_query.getText().toString().trim();
        getGoodsData(key);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // Load-more sends the current box text, so editing the box without searching changes the
        // query for later pages.
        key = edit_query.getText().toString().trim();
        getGoodsData(key);
    }

    /**
     * 按关键字获取商品
     */
    private void getGoodsData(String key) {
        // The callback reads curr when the response arrives, not when the request was sent, so
        // that value decides between clearing and appending.
        HttpClient.enqueue(HttpClient.getApi(API.class).getCityGoods(curr, limit, key), new ResultDataCallback(this, false) {
            @Override
            public void onResult(ResultBean bean, String msg) {
                // A state other than 1 leaves both the list and curr untouched.
                if (bean.state == 1) {
                    List<GoodsDetails> listData = bean.getListData(GoodsDetails.class);
                    if (curr == 1) {
                        adapter.clearData();
                        adapter.addData(listData);
                    } else {
                        adapter.addData(listData);
                    }
                    // An empty or missing page moves curr back one; for example, load-more at curr
                    // 3 that returns nothing leaves curr at 2, so the empty page is not counted as
                    // loaded.
                    if (listData == null || listData.size() < 1) {
                        curr--;
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                // Failure is only handed to the base callback; the list and curr keep their
                // values.
                super.onFail(msg);
            }
        });
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_all_goods_list;
    }
}
