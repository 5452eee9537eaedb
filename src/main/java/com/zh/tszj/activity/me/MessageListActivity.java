/*
 * Lists the logged-in user's notices in a RecyclerView, switching to an empty-state layout when
 * there are none. onStart resets the list and reloads it each time the screen becomes visible. The
 * network callback appends the results to the list shared with the adapter. Without a login, or
 * when the server reports state 101, a dialog offers the login screen instead.
 */
package com.zh.tszj.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.me.adapter.MyMsgListAdapter;
import com.zh.tszj.activity.me.bean.MessageBean;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class MessageListActivity extends BaseActivity {
    RelativeLayout rl_no_data;
    RecyclerView recyclerView;
    ImageView img_back;

    /**
     * Owned by this activity and shared with the adapter; onStart clears it before each reload.
     */
    List<MessageBean> msgs = new ArrayList<>();

    MyMsgListAdapter adapter;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ViewUtils.initLinearRV(this, recyclerView, false);

        adapter = new MyMsgListAdapter(this, msgs);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        img_back.setOnClickListener(v -> {
            back();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resetting curr and clearing the list before every fetch means that coming back to the
        // screen shows a fresh list. Without the reset, the new results would be appended to the
        // old ones.
        curr = 1;
        msgs.clear();
        getMsgs();
    }

    /**
     * 获取所有消息
     */
    private void getMsgs() {
        if (CacheData.getIsLogin()) {
            // One request carrying only the token; no page number is sent, and curr stays 1 on
            // this screen.
            Call<ResponseBody> call = HttpClient.getApi(API.class).getNewNotice(CacheData.getToken());
            HttpClient.enqueue(call, new ResultDataCallback(activity, false) {
                @Override
                public void onResult(ResultBean result, String msg) {
                    if (result.state == 1) {
                        List<MessageBean> messageBeans = result.getListData(MessageBean.class);
                        // 第一页数据为空时显示空布局，隐藏列表；有数据时列表再显示出来
                        if (messageBeans.size() == 0 && curr == 1) {
                            rl_no_data.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else if (curr == 1) {
                            rl_no_data.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        // Results are appended, not assigned, so the clear in onStart is what
                        // keeps entries from repeating.
                        msgs.addAll(messageBeans);
                        adapter.setmData(msgs);

                    } else if (result.state == 101) {
                        showDialogs("登录过期,请重新登录", v -> startTo(LoginMain.class, 101, "return"));
                    }
                }

                @Override
                public void onFail(String msg) {
                    super.onFail(msg);
                }
            });
        } else {
            showDialogs("请先登录账号", v -> startTo(LoginMain.class, 101, "return"));
        }
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_message_list;
    }
}
