/*
 * Bottom sheet that lists the comments for one news item in pages, and lets the user post, praise,
 * delete or reply. setData stores the item and loads page curr. Load-more advances curr and
 * appends the next page of 10. A successful post resets curr to 1 and reloads, which clears the
 * adapter first. All four requests send the cached token. A state of 101 in any response opens
 * LoginMain with action "return".
 */
package com.zh.tszj.activity.news.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.baselib.log.ULog;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zh.tszj.R;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.news.adapter.NewsCommentAdapter;
import com.zh.tszj.activity.news.model.NewsBean;
import com.zh.tszj.activity.news.model.NewsCommentBean;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.util.List;

/**
 * 评论弹窗
 */
public class BottomCommentDialog extends BottomSheetDialog implements OnLoadMoreListener {

    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    private NewsCommentAdapter commentAdapter;
    EditText edit_comment;
    TextView tv_send;
    NewsBean bean;
    /**
     * One-based page number sent with every comment request. A response for page 1 replaces the
     * adapter's rows, and later pages append to them.
     */
    int curr = 1;
    Activity activity;

    public BottomCommentDialog(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public BottomCommentDialog(@NonNull Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    protected BottomCommentDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    private void initView(Context context) {
        // The constructor context is cast here, so the dialog must be built from an Activity. The
        // activity is then handed to the adapter and to every request callback.
        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_bottom_comment, null);
        setContentView(view);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off. Only the bottom load-more gesture is active, and it is routed to
        // onLoadMore in this class.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);

        recyclerView = view.findViewById(R.id.recyclerView);
        ViewUtils.initLinearRV(context, recyclerView, true);
        commentAdapter = new NewsCommentAdapter(activity);
        // The user id is read once, when the dialog is built. Logging in later from this dialog
        // does not update the adapter's id.
        commentAdapter.setUserId(CacheData.getUser().id);
        commentAdapter.setType(0);
        recyclerView.setAdapter(commentAdapter);
        edit_comment = view.findViewById(R.id.edit_comment);
        tv_send = view.findViewById(R.id.tv_send);
        // Logged-out users are sent to login instead of posting. Otherwise the typed text is sent
        // as it stands, with no check here for empty input.
        tv_send.setOnClickListener(v -> {
            if (CacheData.getIsLogin()) {
                addNewsComment(edit_comment.getText().toString());
            } else {
                startToLoginMain();
            }
        });
        // Both the praise icon and the comment text send a praise request. The reply button puts
        // "@name" of the comment's author in the input's hint and opens the keyboard.
        commentAdapter.setItemClickListener((itemView, item, position) -> {
            ULog.a("----" + item.user_name + "---" + item.user_pname);
            switch (itemView.getId()) {
                case R.id.iv_zan:
                case R.id.tv_content:
                    newsCommentPraise(item);
                    break;
                // The comment is removed from the server first. It leaves the local list only when
                // the response state is 1.
                case R.id.tv_del:
                    delNewsComment(item);
                    break;
                case R.id.tv_reply:
                    // Reply changes only the hint. "@name" is not inserted into the text, so the
                    // posted comment holds only what the user typed.
                    setEditViewText("@" + item.user_name);
                    break;
            }
        });

    }

    /**
     * Must run before a load-more or a send, because getComments and addNewsComment read bean.id.
     * Until then, bean is null.
     */
    public void setData(NewsBean bean) {
        this.bean = bean;
        getComments(true);
    }

    /**
     * Opens the keyboard for the input as soon as the sheet is shown. Flag 0 requests a normal,
     * non-forced show.
     */
    @Override
    public void show() {
        super.show();
        InputMethodManager imm = (InputMethodManager) edit_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_comment, 0);
    }



    /**
     * Appends the given rows through addAll. It does not clear the list or change curr.
     */
    public void setCommentData(List<NewsCommentBean> list) {
        if (commentAdapter != null) {
            commentAdapter.addAll(list);
        }
    }

    /**
     * Makes the input focusable and focuses it before asking for the keyboard, because
     * showSoftInput works on a focused view.
     */
    private void setEditViewText(String name) {
        edit_comment.setFocusable(true);
        edit_comment.setFocusableInTouchMode(true);
        edit_comment.requestFocus();
        edit_comment.setHint(name);
        edit_comment.setHintTextColor(Color.parseColor("#aaaaaa"));
        InputMethodManager imm = (InputMethodManager) edit_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_comment, 0);
    }

    private void startToLoginMain() {
        Intent intent = new Intent(getContext(), LoginMain.class);
        intent.setAction("return");
        getContext().startActivity(intent);
    }

    /**
     * On state 1, the item passed in is removed from the adapter's backing list and the whole list
     * is redrawn. No page is refetched.
     */
    private void delNewsComment(NewsCommentBean itembean) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).delNewsComment(itembean.id, CacheData.getToken()), new ResultDataCallback(activity, true) {
            @Override
            public void onResult(ResultBean result, String msg) {
                if (result.state == 1) {
                    UToastUtil.showToastShort("删除成功");
                    commentAdapter.getData().remove(itembean);
                    commentAdapter.notifyDataSetChanged();
                } else if (result.state == 101) {
                    Intent intent = new Intent(BottomCommentDialog.this.getContext(), LoginMain.class);
                    intent.setAction("return");
                    BottomCommentDialog.this.getContext().startActivity(intent);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    /**
     * On success, the change is applied locally: praise_num goes up by one and is_praise is set to
     * 0. For example, a count of 4 shows 5. The list is then redrawn without a reload.
     */
    private void newsCommentPraise(NewsCommentBean itembean) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsCommentPraise(itembean.id, CacheData.getToken()), new ResultDataCallback(activity, true) {
            @Override
            public void onResult(ResultBean result, String msg) {
                if (result.state == 1) {
                    UToastUtil.showToastShort("点赞成功");
                    itembean.praise_num++;
                    itembean.is_praise = 0;
                    commentAdapter.notifyDataSetChanged();
                } else if (result.state == 101) {
                    Intent intent = new Intent(BottomCommentDialog.this.getContext(), LoginMain.class);
                    intent.setAction("return");
                    BottomCommentDialog.this.getContext().startActivity(intent);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    /**
     * Requests page curr with a page size of 10. For example, after two load-mores curr is 3, and
     * the response is appended after the first 20 rows.
     */
    private void getComments(boolean isShowPb) {
        // isShowPb is passed to ResultDataCallback. setData passes true; the load-more and
        // post-refresh paths pass false.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsCommentData(CacheData.getToken(), bean.id, curr, 10), new ResultDataCallback(activity, isShowPb) {
            @Override
            public void onResult(ResultBean result, String msg) {
                if (result.state == 1) {
                    List<NewsCommentBean> list = result.getListData(NewsCommentBean.class);
                    if (curr == 1) {
                        commentAdapter.clearData();
                    }
                    commentAdapter.addData(list);
                } else if (result.state == 101) {
                    Intent intent = new Intent(BottomCommentDialog.this.getContext(), LoginMain.class);
                    intent.setAction("return");
                    BottomCommentDialog.this.getContext().startActivity(intent);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    private void addNewsComment(String comment) {

        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).addNewsComment(comment, bean.id, CacheData.getToken()), new ResultDataCallback(activity, true) {
            @Override
            public void onResult(ResultBean result, String msg) {
                // After a post succeeds, the input is emptied and page 1 is refetched, so the new
                // comment appears only through the reload. The reply hint is left as it was.
                if (result.state == 1) {
                    edit_comment.setText("");
                    curr = 1;
                    getComments(false);
                } else if (result.state == 101) {
                    Intent intent = new Intent(BottomCommentDialog.this.getContext(), LoginMain.class);
                    intent.setAction("return");
                    BottomCommentDialog.this.getContext().startActivity(intent);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }

    /**
     * Stops the load-more indicator at once, marked as successful, before the next page is
     * requested. The indicator therefore does not wait for the network.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        refreshLayout.finishLoadMore(true);
        curr++;
        getComments(false);
    }
}
