/*
 * Searches news by keyword and shows the results as a paged list with pull-to-refresh and
 * load-more. The keyboard search action stores the keyword and requests the first page. Refresh
 * and load-more reuse that stored key; the page counter curr and page size limit come from the
 * base class. A first page replaces the list, and later pages are appended to it.
 */
package com.zh.tszj.activity.news;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UAppUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.news.adapter.HomeNewsAdapter;
import com.zh.tszj.activity.news.model.NewsBean;
import com.zh.tszj.config.ViewUtils;

import java.util.List;

public class SearchNewsActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    protected HomeNewsAdapter adapter;
    private EditText edit_query;
    private RelativeLayout rel_not;
    private ImageView iv_back;
    private TextView tv_text_chose;

    @Override
    protected int onLayoutResID() {
        return R.layout.act_search_news;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Sets up a vertical list, and makes this activity the listener for both refresh and
        // load-more.
        ViewUtils.initLinearRV(this, recyclerView, true);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        adapter = new HomeNewsAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Last submitted keyword. It stays empty until the first keyboard search, so a refresh before
     * then sends an empty key.
     */
    private String key = "";

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        edit_query.addTextChangedListener(textWatcher);
        iv_back.setOnClickListener(view -> {
            finish();
        });
        edit_query.setOnEditorActionListener((v, actionId, event) -> {
            // Only the IME search action is handled. Other actions return false so that their
            // default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                UAppUtil.hintKeyBoard(activity);
                key = v.getText().toString();
                // A new search starts at page 1, also after load-more on the previous key.
                curr = 1;
                searchInfo(key, true);
                return true;
            }
            return false;
        });
        // Opens the keyboard on entry so the user can type straight away.
        UAppUtil.showKeyBoard(activity);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Both refresh and load-more resend the saved key; the base class moves curr.
        super.onRefresh(refreshLayout);
        searchInfo(key, false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        searchInfo(key, false);
    }

    /**
     * 搜索新闻列表
     */
    private void searchInfo(String key, boolean isShow) {
        // isShow is true only for the keyboard search; refresh and load-more pass false.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).searchNewsData(curr, limit, key),
                new ResultDataCallback(this, isShow) {
                    @Override
                    public void onResult(ResultBean result, String resultJson) {
                        if (result.state == 1) {
                            List<NewsBean> newsBeans = result.getListData(NewsBean.class);
                            // Clearing on page 1 means a new key or a refresh replaces the old
                            // results, while later pages are added after the existing rows.
                            if (curr == 1) {
                                adapter.clearData();
                            }
                            adapter.addData(newsBeans);
                            // The empty view shows when the first page finds nothing.
                            rel_not.setVisibility(curr == 1 && newsBeans.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            // A non-success reply shows the empty view on any page, including
                            // after load-more.
                            rel_not.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
