/*
 * Shows one forum comment as a header together with a paged list of its replies. The user can
 * reply, like replies or the header comment, and delete replies. The comment arrives as the
 * serializable forumComment extra and is kept in data, which getComments, addPostComment and the
 * header like all depend on. Tapping a reply row chooses the @ target stored in replyUser, and the
 * send button posts to data's comment and post ids. A successful send resets curr to 1 and
 * reloads, so the list is rebuilt from page one, and a loading dialog is shown around fetches and
 * sends.
 */
package com.zh.tszj.activity.forum.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baselib.dialog.LoadingDialog;
import com.android.baselib.image.UImage;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UAppUtil;
import com.android.baselib.util.UTimeUtil;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UImageView;
import com.android.baselib.view.UNavigationBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.forum.adapter.ForumCommentAdapter;
import com.zh.tszj.activity.forum.bean.ForumCommentBean;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.util.List;

public class ForumCommentActivity extends BaseActivity {

    UNavigationBar uNavigationBar;
    private EditText edit_comment;
    private TextView tv_send;

    private RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;

    private ForumCommentAdapter commentAdapter;

    private TextView tv_date, tv_name, tv_zan_count, tv_content;
    private UImageView iv_img;
    private ImageView iv_zan;

    /**
     * The comment being replied to. A null value makes initView close the screen, and the request
     * methods return early while it is null.
     */
    private ForumCommentBean data = null;

    LoadingDialog dialog = null;
    /**
     * The @ target chosen by tapping a reply. While it is empty, sends fall back to the header
     * comment's user_pname. It is not cleared after a send, so later replies keep the same target
     * until another row is tapped.
     */
    String replyUser="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the window starts with the keyboard hidden and pans, rather
        // than resizes, when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setBack(this);
        uNavigationBar.setTitle("");

        dialog = new LoadingDialog(this);

        // A null extra shows a toast and finishes the activity before the header or the list is
        // set up.
        data = (ForumCommentBean) getIntent().getExtras().getSerializable("forumComment");
        if (data == null) {
            UToastUtil.showToastShort("此评论无法回复");
            finish();
            return;
        }
        setHeadData(data);
        //初始化评论列表
        initRecylerView();
    }

    private void initRecylerView() {
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(activity, recyclerView, true);
        commentAdapter = new ForumCommentAdapter(activity);
        commentAdapter.setUserId(CacheData.getUser().id);
        commentAdapter.setType(1);
        recyclerView.setAdapter(commentAdapter);
        // Tapping the content, the reply button or the row picks that row's author as the reply
        // target. iv_zan likes the row and tv_del deletes it.
        commentAdapter.setItemClickListener((view, commentBean, position) ->
        {
            switch (view.getId()) {
                case R.id.tv_content:
                case R.id.tv_reply:
                case R.id.tab_item:
                    replyUser=commentBean.user_name;
                    setEditViewText("@"+replyUser);
                    break;
                case R.id.iv_zan:
                    postCommentPraise(commentBean);
                    break;
                case R.id.tv_del:
                    delPostComment(commentBean);
                    break;
            }
        });
    }

    /**
     * Puts the target into the hint, not the text, so the typed reply carries no @ prefix. It then
     * focuses the field and asks the input method to show the keyboard.
     */
    private void setEditViewText(String name) {
        edit_comment.setFocusable(true);
        edit_comment.setFocusableInTouchMode(true);
        edit_comment.requestFocus();
        edit_comment.setHint(name);
        edit_comment.setHintTextColor(Color.parseColor("#aaaaaa"));

        InputMethodManager inputManager = (InputMethodManager) edit_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(edit_comment, 0);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        getComments(false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        getComments(false);
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_forum_comment;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        getComments(true);

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        edit_comment.addTextChangedListener(textWatcher);
        // Taps while logged out do nothing. The reply always goes to the header comment data,
        // whatever row was tapped; only the reply target changes.
        tv_send.setOnClickListener(v -> {
            if (CacheData.getIsLogin()) {
                if (data != null) {
                    addPostComment(edit_comment.getText().toString(), data);
                } else {
                    UToastUtil.showToastShort("无法回复该评论");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * is_praise 0 is the state postCommentPraise sets after a successful like. That branch shows
     * the liked icon with no click handler, and any other value shows the unliked icon and makes
     * it tap to like.
     */
    private void setHeadData(ForumCommentBean data) {
        UImage.getInstance().load(context, data.user_avatar, iv_img);
        tv_name.setText(data.user_name);
        // Concatenated with an empty string so the int count goes to the CharSequence overload of
        // setText rather than being read as a resource id.
        tv_zan_count.setText("" + data.like_count);
        tv_content.setText(data.content);
        if (data.is_praise == 0) {
            iv_zan.setImageResource(R.mipmap.ic_zan_p);
        } else {
            iv_zan.setImageResource(R.mipmap.ic_zan_n);
            iv_zan.setOnClickListener(v -> {
                if (data != null) {
                    postCommentPraise(data);
                }
            });
        }
        tv_date.setText(UTimeUtil.getTimeForFormat(data.create_time, "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Requests page curr of size limit for replies to data.id. Page 1 clears the adapter first,
     * and other pages append. Among failures, only state 101 is acted on, by opening the login
     * screen.
     */
    private void getComments(boolean isShow) {
        if (data == null) {
            return;
        }
        dialog.show();
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).postReplyCommentData(curr, limit, data.id, CacheData.getToken()), new ResultDataCallback((Activity) context, false) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                if (resultBean.state == 1) {

                    List<ForumCommentBean> resultList = resultBean.getListData(ForumCommentBean.class);
                    if (curr == 1) {
                        commentAdapter.clearData();
                    }
                    commentAdapter.addData(resultList);
                } else {
                    if (resultBean.state == 101) {
                        startTo(LoginMain.class, 101, "return");
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }

            @Override
            public void onFinish(boolean isSuccess) {
                super.onFinish(isSuccess);
                // onFinish receives a success flag, and the dialog is dismissed regardless of its
                // value.
                dialog.dismiss();
            }
        });
    }

    private void addPostComment(String comment, ForumCommentBean item) {
        if (data == null) {
            return;
        }
        dialog.show();
         // Sends the text, data's id and post_id, the token, and replyUser as the target, or
         // item.user_pname when replyUser is empty.
         HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).addPostComment(comment, item.id, item.post_id, CacheData.getToken(),TextUtils.isEmpty(replyUser) ? item.user_pname : replyUser), new ResultDataCallback((Activity) context, false) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                if (resultBean.state == 1) {
                    Log.e(TAG, "onResult: " + resultBean.json);
                    edit_comment.setText("");
                    // Going back to page 1 makes getComments clear the adapter and reload, so the
                    // new reply appears in the rebuilt list.
                    curr=1;
                    //重新获取评论信息
                    getComments(false);
                    //隐藏软键盘
                    UAppUtil.hintKeyBoard((Activity) context);

                } else if (resultBean.state == 101) {
                    // Here state 101 only toasts the message; unlike the other requests, it does
                    // not open the login screen.
                    UToastUtil.showToastShort(msg);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }

            @Override
            public void onFinish(boolean isSuccess) {
                super.onFinish(isSuccess);
                dialog.dismiss();
            }
        });
    }

    private void delPostComment(ForumCommentBean beans) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).delPostComment(beans.id, CacheData.getToken()), new ResultDataCallback(activity, true) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                if (resultBean.state == 1) {
                    Log.e(TAG, "onResult: " + resultBean.json);
                    UToastUtil.showToastShort("删除成功");
                    // Removes the same object from the adapter's list and redraws. Nothing is
                    // reloaded from the server.
                    commentAdapter.getData().remove(beans);
                    commentAdapter.notifyDataSetChanged();

                } else if (resultBean.state == 101) {
                    startTo(LoginMain.class, 101, "return");
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    private void postCommentPraise(ForumCommentBean beans) {
         HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).postCommentPraise(beans.id, CacheData.getToken()), new ResultDataCallback(activity, true) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                if (resultBean.state == 1) {
                    Log.e(TAG, "onResult: " + resultBean.json);
                    UToastUtil.showToastShort("点赞成功");
                    // Updated locally on success. For example, like_count 4 becomes 5, and
                    // is_praise becomes 0, the liked state that setHeadData checks.
                    beans.like_count++;
                    beans.is_praise = 0;
                    commentAdapter.notifyDataSetChanged();
                    // The header shows the comment replied to outside the list.
                    if (beans == data) {
                        setHeadData(data);
                        // setHeadData's liked branch sets no handler, so the earlier handler is
                        // cleared here to stop a second like of the header.
                        iv_zan.setOnClickListener(null);
                    }

                } else if (resultBean.state == 101) {
                    startTo(LoginMain.class, 101, "return");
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
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            Log.e(TAG, "beforeTextChanged: " + charSequence + "  " + i2);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            Log.e(TAG, "onTextChanged: " + charSequence + "  " + i2);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            Log.e(TAG, "afterTextChanged: " + editable.toString().trim().length());
            // Send is shown only while the trimmed text is non-empty. Three spaces, for example,
            // trim to length 0 and hide it.
            if (editable.toString().trim().length() > 0) {
                tv_send.setVisibility(View.VISIBLE);
            } else {
                tv_send.setVisibility(View.INVISIBLE);
            }
        }
    };
}
