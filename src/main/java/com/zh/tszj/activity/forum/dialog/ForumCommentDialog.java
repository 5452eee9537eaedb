/*
 * Full-screen dialog that lists the paged comments of one forum item and lets the user post, like,
 * reply to and delete comments. onCreate inflates the layout and calls initView, which finds
 * views, wires listeners, builds the adapter and loads page 1. getCommentList fetches page curr of
 * size limit, then replaces the list when curr is 1 or appends otherwise. Pull-to-refresh and a
 * successful post reset curr to 1, while load-more increments it. Like, reply and post first check
 * login; without it, a SureDialog offers to open LoginMain.
 */
package com.zh.tszj.activity.forum.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UStringUtil;
import com.android.baselib.util.UToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zh.tszj.R;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.forum.activity.ForumCommentActivity;
import com.zh.tszj.activity.forum.adapter.ForumCommentAdapter;
import com.zh.tszj.activity.forum.bean.ForumCommentBean;
import com.zh.tszj.activity.forum.bean.ForumItemBean;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;
import com.zh.tszj.dialog.SureDialog;

import java.util.List;

public class ForumCommentDialog extends Dialog implements View.OnClickListener, OnRefreshLoadMoreListener {
    /**
     * The forum item whose id scopes both the comment list and newly posted comments.
     */
    ForumItemBean bean;
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    ImageView img_back;
    ImageView iv_comment;
    EditText edit_comment;
    TextView tv_send;
    ForumCommentAdapter commentAdapter;
    Context context;
    /**
     * One-based page number: onRefresh and a successful post set it to 1, and onLoadMore adds one.
     */
    int curr=1;
    /**
     * Page size sent with each list request.
     */
    int limit=10;

    /**
     * context must be an Activity, because initView and every request callback cast it to
     * Activity.
     */
    public ForumCommentDialog(@NonNull Context context, ForumItemBean bean) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.bean=bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_forum_comment_dialog);
        setCanceledOnTouchOutside(true);
        // The transparent window background lets the layout's own background show, and the next
        // line stretches the window to the full screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Runs after setContentView, because findById needs the inflated layout.
        initView();
    }


    private void initView() {
        findById();
        setListener();
        ViewUtils.initLinearRV(context, recyclerView, false);
        commentAdapter=new ForumCommentAdapter((Activity) context);
        commentAdapter.setUserId(CacheData.getUser().id);
        // Dispatches on the id of the tapped child view. Like and reply check login first, while
        // delete sends its request directly.
        commentAdapter.setItemClickListener((view,data,pos)->{
            switch (view.getId()){
                case R.id.iv_zan://点赞
                    forumCommentPraise(data);
                    break;
                case R.id.tv_reply://回复
                    if(CacheData.getIsLogin()) {


                        Intent intent = new Intent(context, ForumCommentActivity.class);
                        // The whole comment is passed as a Serializable extra under the key
                        // forumComment.
                        intent.putExtra("forumComment", data);
                        context.startActivity(intent);
                    }else{
                        showDialog("请您先登录账号", view1 -> {
                            Intent intent = new Intent(context, LoginMain.class);
                            context.startActivity(intent);
                        });
                    }
                    break;
                case R.id.tv_del://删除
                    delForumComment(data);
                    break;
            }
        });
        recyclerView.setAdapter(commentAdapter);
        // curr is still 1 here, so the first response fills an empty list.
        getCommentList();
    }

    /**
     * The confirm button dismisses the dialog and then runs listener. Cancel only dismisses.
     */
    public void showDialog(String content, View.OnClickListener listener) {
        SureDialog sureDialog = new SureDialog(context);
        sureDialog.setContent(content);
        sureDialog.setSureListener(v -> {
            sureDialog.dismiss();
            listener.onClick(v);
        });
        sureDialog.setCancelListener(v -> {
            sureDialog.dismiss();
        });
        sureDialog.show();
    }

    /**
     * On state 1 the same bean object is removed from the adapter data and the whole list is
     * redrawn, with curr left unchanged. For any other state, the server's msg is shown.
     */
    private void delForumComment(ForumCommentBean data) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).delPostComment(data.id,CacheData.getToken()), new ResultDataCallback((Activity) context,true) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                if(resultBean.state==1){
                    Log.e("TAG", "onResult: "+resultBean.json );
                    UToastUtil.showToastShort("删除成功");
                    commentAdapter.getData().remove(data);
                    commentAdapter.notifyDataSetChanged();
                }else{
                    UToastUtil.showToastShort(msg);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }
    /**
     * On success the change is made locally, without reloading the list: like_count goes from 5 to
     * 6, for example, and is_praise is set to 0 before the rows are redrawn.
     */
    private void forumCommentPraise(ForumCommentBean data) {
        if(CacheData.getIsLogin()) {
            HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).postCommentPraise( data.id,CacheData.getToken()),
                    new ResultDataCallback((Activity) context,true) {
                        @Override
                        public void onResult(ResultBean resultBean, String msg) {
                            if (resultBean.state == 1) {
                                Log.e("TAG", "onResult: " + resultBean.json);
                                UToastUtil.showToastShort("点赞成功");
                                data.like_count+=1;
                                data.is_praise=0;
                                commentAdapter.notifyDataSetChanged();
                            } else {
                                UToastUtil.showToastShort(msg);
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            super.onFail(msg);
                        }
                    });
        }else{
            showDialog("请您先登录账号", view -> {
                Intent intent = new Intent(context, LoginMain.class);
                context.startActivity(intent);
            });
        }


    }

    /**
     * Requests page curr with limit items; for example, after two load-mores curr is 3, which asks
     * for the third page of 10. When curr is 1, a successful result clears the old rows and then
     * adds the new ones; otherwise it appends. A non-1 state leaves the list as it is.
     */
    private void getCommentList() {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).getCommentList(curr,limit,bean.getId(),CacheData.getToken()), new ResultDataCallback((Activity) context,true) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                if(resultBean.state==1){
                    List<ForumCommentBean> commentList = resultBean.getListData(ForumCommentBean.class);
                    if(curr==1){
                        commentAdapter.clearData();
                    }
                    commentAdapter.addData(commentList);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    private void setListener() {
        img_back.setOnClickListener(this);
        iv_comment.setOnClickListener(this);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        tv_send.setOnClickListener(this);
        // textWatcher is a field initialised during construction, so it already exists when
        // onCreate reaches this call.
        edit_comment.addTextChangedListener(textWatcher);
    }

    /**
     * Swaps the comment icon for the send button while the trimmed text is non-empty. Text of only
     * spaces counts as empty and keeps iv_comment visible.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s.toString().trim().length()>0){
                tv_send.setVisibility(View.VISIBLE);
                iv_comment.setVisibility(View.GONE);
            }else{
                tv_send.setVisibility(View.GONE);
                iv_comment.setVisibility(View.VISIBLE);
            }
        }
    };
    private void findById() {
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        edit_comment = findViewById(R.id.edit_comment);
        img_back = findViewById(R.id.img_back);
        iv_comment = findViewById(R.id.iv_comment);
        tv_send = findViewById(R.id.tv_send);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                dismiss();
                break;
            case R.id.tv_send:
                // Blank input is rejected here, before publishComment runs its login check.
                String mComment = edit_comment.getText().toString().trim();
                if(UStringUtil.isEmpty(mComment)){
                    UToastUtil.showToastShort("请输入内容");
                    return;
                }
                publishComment(mComment);
                break;
        }
    }

    private void publishComment(String mComment) {
        if(CacheData.getIsLogin()) {
            HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).addPostComment(mComment,"", bean.getId(), CacheData.getToken(),""),
                    new ResultDataCallback((Activity) context,false) {
                        @Override
                        public void onResult(ResultBean resultBean, String msg) {
                            if (resultBean.state == 1) {
                                UToastUtil.showToastShort("发表成功");
                                // Clearing the field triggers textWatcher, which hides tv_send and
                                // shows iv_comment again.
                                edit_comment.setText("");
                                // Reloads from page 1, which replaces the whole list.
                                curr=1;
                                getCommentList();
                            } else {
                                UToastUtil.showToastShort(resultBean.msg);
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            super.onFail(msg);
                            UToastUtil.showToastShort(msg);
                        }
                    });
        }else{
            showDialog("请您先登录账号", view -> {
                Intent intent = new Intent(context, LoginMain.class);
                context.startActivity(intent);
            });
        }

    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        refreshLayout.finishLoadMore(true);
        curr++;
        getCommentList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshLayout.finishRefresh(true);
        curr=1;
        getCommentList();
    }
}
