/*
 * Lists shops in a vertical list under a search box, paging through the city-shop endpoint by
 * keyword. The first load sends an empty keyword. The search action sets the inherited counter
 * curr to 1 and queries the typed text, while refresh and load-more trim the box text into key
 * before querying. All requests go through getShopData, whose callback replaces the adapter
 * contents when curr is 1, otherwise appends, and lowers curr after an empty page. A home button
 * opens a fixed web address outside the app.
 */
package com.zh.tszj.activity.shop;

import android.content.Intent;
import android.net.Uri;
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
import com.zh.tszj.activity.shop.model.ShopDetails;
import com.zh.tszj.adapter.ShopsAdapter;
import com.zh.tszj.api.API;
import com.zh.tszj.config.ViewUtils;

import java.util.List;

import butterknife.BindView;

public class AllShopListActivity extends BaseActivity {
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.iv_home)
    ImageView iv_home;
    @BindView(R.id.edit_query)
    EditText edit_query;
    /**
     * Stores the last trimmed query from refresh or load-more; getShopData uses its own parameter,
     * which hides this field.
     */
    String key = "";


    ShopsAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBarTool.StatusBarLightMode(this);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Registering the activity routes both pull directions to the onRefresh and onLoadMore
        // overrides further down.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(this, recyclerView, true);
        adapter = new ShopsAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The initial page is requested with an empty keyword.
        getShopData("");
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        iv_back.setOnClickListener(v -> back());
        edit_query.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // Other editor actions return false, so only the search key triggers a query.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                UAppUtil.hintKeyBoard(activity);
                // Going back to page 1 makes the response replace the list instead of extending
                // it.
                curr = 1;
                getShopData(textView.getText().toString());
                return true;
            }
            return false;
        });

        iv_home.setOnClickListener(v -> {
            Uri uri = Uri.parse("http://shop.example");
            // The address is handed to any app that can view it, through an implicit view intent.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });
    }

    private void getShopData(String key) {
        // The callback checks curr on arrival of the response, so curr at that moment picks
        // between replacing and appending.
        HttpClient.enqueue(HttpClient.getApi(API.class).getCityShop(curr, limit, key), new ResultDataCallback(this, false) {
            @Override
            public void onResult(ResultBean bean, String msg) {
                // Any state besides 1 changes nothing on screen or in curr.
                if (bean.state == 1) {
                    List<ShopDetails> listData = bean.getListData(ShopDetails.class);
                    if (curr == 1) {
                        adapter.clearData();
                        adapter.addAll(listData);
                    } else {
                        adapter.addAll(listData);
                    }
                    // An empty or null page undoes one step of paging; for example, a load-more at
                    // curr 2 with no shops returns curr to 1.
                    if (listData == null || listData.size() < 1) {
                        curr--;
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                // A failure only goes to the base callback and leaves curr unchanged.
                super.onFail(msg);
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // The trimmed box text is stored in key and sent, so a refresh repeats the current search.
        key = edit_query.getText().toString().trim();
        getShopData(key);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        key = edit_query.getText().toString().trim();
        getShopData(key);
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_all_shop_list;
    }
}
