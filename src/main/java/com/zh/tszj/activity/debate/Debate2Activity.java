/*
 * Shows one debate's details above a paged list of its comments, and lets the user post, like and
 * delete comments, collect and share the debate, and switch to Debate1Activity. initView reads the
 * "debateId" intent extra, which keys the detail, comment, posting and collect requests; initData
 * then enqueues the detail and first comment requests together. Most callbacks treat state 1 as
 * success and state 101 as a prompt to open LoginMain, and toast anything else. The details field
 * stays null until getDebateDetails succeeds, so collect, share and avatar taps do nothing before
 * then.
 */
package com.zh.tszj.activity.debate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UStringUtil;
import com.android.baselib.util.UTimeUtil;
import com.android.baselib.util.UToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.debate.bean.DebateDetailBean;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.news.adapter.NewsCommentAdapter;
import com.zh.tszj.activity.news.model.NewsCommentBean;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheConfig;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;
import com.zh.tszj.webview.PersonalHomepageActivity;
import com.zh.tszj.wxapi.WXShareUtils;

import java.util.List;

public class Debate2Activity extends BaseActivity {
    ImageView iv_comment,iv_collect,img_share;
    TextView tv_send;
    EditText edit_comment;
    ImageView img_back,img_user,img_banner,img_down;
    TextView txt_title,txt_content,txt_name,txt_time,txt_participate_num;

    AppBarLayout app_bar;

    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    NewsCommentAdapter adapter;
    RelativeLayout rel_not;
    WXShareUtils shareUtils;
    /**
     * Null until the detail request returns an object; collect() and cancelCollect() change its
     * is_collect flag in place so the next tap picks the other request.
     */
    private DebateDetailBean details;
    /**
     * Replaced in initView by the intent extra, so it becomes null if the caller passed no
     * "debateId".
     */
    String debateId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_debate2;
    }
    @Override
    protected void initView(@Nullable Bundle bundle) {
        super.initView(bundle);
        StatusBarUtil.setStatusBarTextColor(this,true);
        debateId = getIntent().getStringExtra("debateId");
        shareUtils = new WXShareUtils(this);
        // refreshLayout and recyclerView must already be set at this point, since initRecylerView
        // uses both straight away.
        initRecylerView();
    }

    private void initRecylerView(){
        // Pull-to-refresh and load-more both end in getCommentData, which pages with the curr and
        // limit values this class reads but does not declare.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(activity,recyclerView,true);
        adapter=new NewsCommentAdapter(activity);
        adapter.setHuifuType(1);
        adapter.setUserId(CacheData.getUser().id);
        recyclerView.setAdapter(adapter);
        // One listener serves every tappable child of a comment row and dispatches on the tapped
        // view's id: the avatar opens the commenter's homepage, reply and like need a login, and
        // delete goes straight to the server.
        adapter.setItemClickListener((view, data, pos) -> {
            switch (view.getId()){
                case R.id.iv_img:
                    // Drops rapid repeat taps so two homepage screens are not opened.
                    if (UButtonUtil.isFastClick()){
                        return;
                    }
                    Intent intent = new Intent(activity,PersonalHomepageActivity.class);
                    intent.putExtra("userId",data.user_id);
                    activity.startActivity(intent);
                    break;
                case R.id.tv_reply:
                    // Logged-in users open DebateCommentActivity with request code 102 and the
                    // tapped comment; guests are sent to LoginMain with request code 103 instead.
                    if (CacheData.getIsLogin())
                        startTo(DebateCommentActivity.class,102,data);
                    else
                        startTo(LoginMain.class, 103,"return");
                    break;
                case R.id.tv_del:
                    // Unlike reply and like, delete makes no login check here and sends whatever
                    // token is cached.
                    delComment(data);
                    break;
                case R.id.iv_zan:
                    if (CacheData.getIsLogin())
                        dianzan(data);
                    else
                        startTo(LoginMain.class, 103,"return");
                    break;
            }
        });

    }
    /**
     * Deletes one comment by its own id; on success it shows the server's message and calls
     * autoRefresh, so the list is refetched rather than the row being removed locally.
     */
    private void delComment(NewsCommentBean bean){
        HttpClient.enqueue(
                HttpClient.getApi(ForumAPI.class).discussCommentDel(bean.id,CacheData.getToken()),
                new ResultDataCallback<String>(activity,true) {
                    @Override
                    public void onResult(@NonNull ResultBean rb, String msg) {
                        if (rb.state == 1){
                            UToastUtil.showToastShort(rb.msg);
                            refreshLayout.autoRefresh();
                        }
                        else if (rb.state == 101)
                            startTo(LoginMain.class, 101,"return");
                        else
                            UToastUtil.showToastShort(msg);
                    }
                    @Override
                    public void onFail(@Nullable String msg) {
                        super.onFail(msg);
                    }
                });

    }
    /**
     * Likes a comment and updates that bean in place on success instead of refetching: a comment
     * showing 4 likes shows 5, and is_praise becomes 0.
     */
    private void dianzan(NewsCommentBean comment){
        HttpClient.enqueue(
                HttpClient.getApi(ForumAPI.class).discussCommentPraise(comment.id,CacheData.getToken()),
                new ResultDataCallback<String>(activity,true) {
                    @Override
                    public void onResult(@NonNull ResultBean rb, String msg) {
                        if (rb.state == 1){
                            Log.e(TAG, "onResult: "+rb.json);
                            UToastUtil.showToastShort("点赞成功");
                            comment.praise_num++;
                            comment.is_praise = 0;
                            // A full redraw is used because the tapped row's position is not
                            // passed in here.
                            adapter.notifyDataSetChanged();
                        }
                        else if (rb.state == 101)
                            startTo(LoginMain.class, 101,"return");
                        else
                            UToastUtil.showToastShort(msg);
                    }
                    @Override
                    public void onFail(@Nullable String msg) {
                        super.onFail(msg);
                    }
                });

    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The two requests do not wait for each other, so their responses can arrive in either
        // order; each one calls onEnd on its own.
        getDebateDetails();
        getCommentData();

    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        img_back.setOnClickListener(this);
        // Switches between the send button and the comment icon as the input text changes.
        edit_comment.addTextChangedListener(textWatcher);
        // Collapses the app bar so the comment list moves to the top: with a total scroll range of
        // 600 the offset becomes -600, which is fully collapsed.
        iv_comment.setOnClickListener(v -> {
            Log.e(TAG, "initEvent: "+app_bar.getTotalScrollRange());
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) app_bar.getLayoutParams())//获取对应child(appbarlayout)对应的behavior
                    .getBehavior();
            // The layout's behavior can be of another type or null, so the offset is only set when
            // it is an AppBarLayout.Behavior.
            if (behavior instanceof AppBarLayout.Behavior) {//判断是否是appbarlayout对应的behavior
                AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
                appBarLayoutBehavior.setTopAndBottomOffset(-app_bar.getTotalScrollRange());//设置偏移量，从而改变appbarlayout的展开状态
            }
        });
        tv_send.setOnClickListener(v -> {
            if (UButtonUtil.isFastClick()){
                return;
            }
            if (CacheData.getIsLogin()){
                // The send button only shows once the trimmed text is non-empty (see textWatcher),
                // but the untrimmed text is what gets posted.
                String s = edit_comment.getText().toString();
                if (UStringUtil.isEmpty(s))
                    return;
                addNewsComment(s);
            }else {
                // Guests see a dialog whose confirm action opens LoginMain with request code 101.
                showDialogs("请您先登录账号", view -> {
                    startTo(LoginMain.class, 101,"return");
                });
            }
        });
        iv_collect.setOnClickListener(v -> {
            if (UButtonUtil.isFastClick()){
                return;
            }
            if (CacheData.getIsLogin()){
                // Taps before the details have loaded are ignored, because is_collect is not known
                // yet.
                if (details != null){
                    // In this screen an is_collect of 1 means not collected: collect() sets it to
                    // 0 and cancelCollect() sets it back to 1, matching the icons chosen in
                    // getDebateDetails.
                    if (details.is_collect == 1)
                        collect();
                    else
                        cancelCollect();
                }
            }else {
                showDialogs("请您先登录账号", view -> {
                    startTo(LoginMain.class, 101,"return");
                });
            }
        });
        // Sharing needs no login; share() itself does nothing until details is set.
        img_share.setOnClickListener(v -> {
            share();
        });
        img_user.setOnClickListener(v -> {
            if (UButtonUtil.isFastClick()){
                return;
            }
            if (details == null)
                return;
            Intent intent = new Intent(activity,PersonalHomepageActivity.class);
            intent.putExtra("userId",details.getUser_id());
            activity.startActivity(intent);
        });
        // Opens Debate1Activity for the same debate, slides it in from the top, and finishes this
        // screen so the two don't stack.
        img_down.setOnClickListener(v -> {
            Intent intent = new Intent(Debate2Activity.this,Debate1Activity.class);
            intent.putExtra("debateId",debateId);
            startActivity(intent);
            overridePendingTransition(R.anim.top_in,0);
            finish();

        });
    }

    /**
     * Fills the share helper's fields and starts a WeChat share. The link is the configured web
     * base followed by "discuss_share?id=" and the debate id, so an id of 42 ends in
     * discuss_share?id=42.
     */
    public void share(){
        if (details == null)
            return;
        String img_url = details.getImg_url();
        String share_url = CacheConfig.getUrl_web();
        String web_url = String.format(share_url+"discuss_share?id=%s",details.getId());

        shareUtils.title = "我在曰十三发起了一个讨论，大家一起来参与吧！";
        shareUtils.shareIcon = img_url;
        shareUtils.webpageUrl = web_url;
        shareUtils.description = details.getTitle();
        shareUtils.WXshare();
        // Stores the shared debate's id in CacheData under "DebateId" after the share has started.
        CacheData.setAttribute("DebateId",details.getId());
    }
    /**
     * Only afterTextChanged changes the UI; the other two callbacks just log.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.e(TAG, "beforeTextChanged: "+s +"  "+after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e(TAG, "onTextChanged: "+s +"  "+count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.e(TAG, "afterTextChanged: "+s.toString().trim().length());
            // Whitespace-only input counts as empty: "   " trims to length 0 and brings the
            // comment icon back, while "hi " trims to 2 and shows the send button.
            if (s.toString().trim().length()>0){
                tv_send.setVisibility(View.VISIBLE);
                iv_comment.setVisibility(View.GONE);
            }else {
                tv_send.setVisibility(View.GONE);
                iv_comment.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Posts a new comment on this debate, passing "-1" in the same slot that getCommentData uses
     * for its query.
     */
    private void addNewsComment(String s){
        HttpClient.enqueue(
                HttpClient.getApi(ForumAPI.class).launchAtirade(s,debateId,"-1",CacheData.getToken(),""),
                new ResultDataCallback<String>(activity,true) {
                    @Override
                    public void onResult(@NonNull ResultBean rb, String msg) {
                        if (rb.state == 1){
                            Log.e(TAG, "onResult: "+rb.json);
                            // Clearing the input also fires textWatcher, which hides the send
                            // button again.
                            edit_comment.setText("");
                            // Going back to page 1 makes getCommentData clear the adapter first,
                            // so the new comment appears in a freshly loaded first page and not
                            // after stale rows.
                            curr = 1;
                            getCommentData();
                        }
                        else if (rb.state == 101)
                            startTo(LoginMain.class, 101,"return");
                        else
                            UToastUtil.showToastShort(msg);
                    }
                    @Override
                    public void onFail(@Nullable String msg) {
                        super.onFail(msg);
                    }
                });

    }

    /**
     * Both refresh and load-more call the base class first and then fetch with whatever curr holds
     * once that call returns.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        getCommentData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        getCommentData();
    }
    /**
     * Loads the debate's details into the header views and sets the collect icon from is_collect.
     */
    private void getDebateDetails(){
        HttpClient.enqueue(
                HttpClient.getApi(ForumAPI.class).getDiscussById(debateId,CacheData.getToken()),
                new ResultDataCallback<String>(this,true) {
                    @Override
                    public void onResult(@NonNull ResultBean rb, String msg) {
                        // Loading is ended before the state is checked, so it also ends for error
                        // states, which leave the header empty and show no toast.
                        onEnd("");
                        if (rb.state == 1){
                            details = rb.getObjData(DebateDetailBean.class);
                            // A successful response without an object leaves every header view
                            // unfilled and details null.
                            if (details == null)
                                return;
                            txt_title.setText(details.getTitle());
                            txt_content.setText(details.getContent());
                            txt_participate_num.setText(details.getJoin_num()+"人已参与");

                            UImage.getInstance().load(activity, details.getImg_url(), img_banner);
                            UImage.getInstance().load(activity,details.avatar,img_user);
                            txt_name.setText(details.getUser_name());
                            txt_time.setText(UTimeUtil.getTimeForFormat(details.getCreate_date(),"yyyy-MM-dd HH:mm:ss"));

                            // An is_collect of 0 shows the collected icon, matching the values
                            // that collect() and cancelCollect() write.
                            if (details.is_collect == 0)
                                iv_collect.setImageResource(R.mipmap.ic_collect_true);
                            else
                                iv_collect.setImageResource(R.mipmap.ic_collect_false);
                        }

                    }

                    @Override
                    public void onFail(@Nullable String msg) {
                        super.onFail(msg);
                        onEnd("");
                    }
                });

    }
    /**
     * Fetches one page of comments. On page 1 it clears the adapter and shows the empty view only
     * when the page has no items; later pages just append. A first page with 0 items shows the
     * empty view, while an empty page 2 changes nothing.
     */
    private void getCommentData(){
        HttpClient.enqueue(
                HttpClient.getApi(ForumAPI.class).discussReplyCommentData(debateId,"-1",curr,limit,CacheData.getToken()),
                new ResultDataCallback<String>(this,true) {
                    @Override
                    public void onResult(@NonNull ResultBean rb, String msg) {
                        onEnd("");
                        if (rb.state == 1){
                            Log.e(TAG, "onResult: "+rb.json);
                            List<NewsCommentBean> list = rb.getListData(NewsCommentBean.class);
                            if (curr == 1) {
                                adapter.clearData();
                                if (list != null&& list.size()>0)
                                    rel_not.setVisibility(View.INVISIBLE);
                                else
                                    rel_not.setVisibility(View.VISIBLE);
                            }
                            adapter.addData(list);
                        }
                        else if (rb.state == 101)
                            startTo(LoginMain.class, 101,"return");
                        else {
                            // A non-success, non-login state on the first page shows the empty
                            // view without clearing the rows the adapter already holds.
                            if (curr == 1)
                                rel_not.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFail(@Nullable String msg) {
                        super.onFail(msg);
                        // A network failure only ends loading; the list and the empty view stay as
                        // they were.
                        onEnd("");
                    }
                });

    }

    /**
     * Goes through API rather than ForumAPI; on success it shows the uncollected icon and sets
     * is_collect to 1 so the next tap calls collect().
     */
    private void cancelCollect(){
        HttpClient.enqueue(
                HttpClient.getApi(API.class).cancelUserCollect(debateId,CacheData.getToken()),
                new ResultDataCallback<String>(activity,true) {
                    @Override
                    public void onResult(@NonNull ResultBean rb, String msg) {
                        if (rb.state == 1){
                            iv_collect.setImageResource(R.mipmap.ic_collect_false);
                            details.is_collect = 1;
                        }
                        else if (rb.state == 101)
                            startTo(LoginMain.class, 101,"return");
                        else
                            UToastUtil.showToastShort(msg);
                    }
                    @Override
                    public void onFail(@Nullable String msg) {
                        super.onFail(msg);
                    }
                });
    }
    /**
     * On success it shows the collected icon and sets is_collect to 0 so the next tap calls
     * cancelCollect().
     */
    private void collect(){
        HttpClient.enqueue(HttpClient.getApi(API.class).userCollect(debateId,CacheData.getToken(),2),
                new ResultDataCallback<String>(activity,true) {
                    @Override
                    public void onResult(@NonNull ResultBean rb, String msg) {
                        if (rb.state == 1){
                            iv_collect.setImageResource(R.mipmap.ic_collect_true);
                            details.is_collect = 0;
                        }
                        else if (rb.state == 101)
                            startTo(LoginMain.class, 101,"return");
                        else
                            UToastUtil.showToastShort(msg);
                    }
                    @Override
                    public void onFail(@Nullable String msg) {
                        super.onFail(msg);
                    }
                });

    }
    /**
     * img_back is the only view that initEvent points at this handler, so every other click falls
     * through to the base class only.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.img_back:
                back();
                break;
        }
    }
}
