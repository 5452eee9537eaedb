/*
 * Shows one news comment as a header above a paged list of its replies, and lets a logged-in user
 * post a reply, like a comment or delete one. The parent comment comes in through the launching
 * Intent, and every later request depends on it: the reply list uses its id and user_id, and new
 * replies use its news_id and id. Replies load through getComments using the base class's page
 * counter curr, and a successful post resets curr to 1 and reloads. Tapping a reply row records
 * its author in replyUser, and addNewsComment sends that name with the next post.
 */
package com.zh.tszj.activity.news;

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
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baselib.dialog.LoadingDialog;
import com.android.baselib.image.UImage;
import com.android.baselib.log.ULog;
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
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.news.adapter.NewsCommentAdapter;
import com.zh.tszj.activity.news.model.NewsCommentBean;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.util.List;

public class CommentActivity extends BaseActivity {

    UNavigationBar uNavigationBar;
    SmartRefreshLayout refreshLayout;
    private TextView tv_name, tv_zan_count, tv_date, tv_content, tv_send;
    private UImageView iv_img;
    private EditText edit_comment;
    private ImageView iv_zan;
    private RecyclerView recyclerView;
    private NewsCommentAdapter commentAdapter;

    /**
     * One loading dialog is shared by the reply-list load and by posting. It is created in
     * initView, so any request made before that would dereference null.
     */
    LoadingDialog dialog = null;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setBack(this);
        uNavigationBar.setTitle("");
        dialog = new LoadingDialog(this);

        // The launcher must store the parent bean as a Serializable extra keyed by this class's
        // simple name, "CommentActivity"; any other key yields null here.
        data = (NewsCommentBean) getIntent().getExtras().getSerializable(getClass().getSimpleName());
        // Without a parent there is nothing to show or reply to. Returning after finish() stops
        // setHeadData from dereferencing null, and getComments and the send button check data
        // again for the steps that follow.
        if (data == null) {
            UToastUtil.showToastShort("此评论无法回复");
            finish();
            return;
        }
        setHeadData(data);
        initRecyclerView();
    }


    private void initRecyclerView() {
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // The list is attached to the refresh layout with this activity as listener, so pull and
        // load-more gestures arrive at onRefresh and onLoadMore below.
        ViewUtils.initLinearRV(activity, recyclerView, true);
        commentAdapter = new NewsCommentAdapter(activity);
        commentAdapter.setUserId(CacheData.getUser().id);
        commentAdapter.setType(1);
        recyclerView.setAdapter(commentAdapter);

        // One listener serves the whole row. The view id picks the action: the row, its text or
        // its reply label start a reply to that author; the like icon sends a like; the delete
        // label deletes the comment.
        commentAdapter.setItemClickListener((view, bean, index) -> {
            ULog.a("----" + bean.user_name + "---" + bean.user_pname);
            switch (view.getId()) {
                case R.id.tab_item:
                case R.id.tv_content:
                case R.id.tv_reply:
                    replyUser = bean.user_name;
                    setEditViewText("@" + replyUser);
                    break;
                case R.id.iv_zan:
                    newsCommentPraise(bean);
                    break;
                case R.id.tv_del:
                    delNewsComment(bean);
                    break;
            }
        });
    }

    private void setEditViewText(String rePname) {
        edit_comment.setFocusable(true);
        edit_comment.setFocusableInTouchMode(true);
        edit_comment.requestFocus();
        edit_comment.setHint(rePname);
        edit_comment.setHintTextColor(Color.parseColor("#aaaaaa"));
        InputMethodManager imm = (InputMethodManager) edit_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_comment, 0);
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        // Both gestures reload through getComments. Whatever page curr holds after the base call
        // decides the outcome: page 1 replaces the list, and any later page is appended.
        getComments(false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        super.onLoadMore(refreshlayout);
        getComments(false);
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
        tv_send.setOnClickListener(view -> {
            // When the user is not logged in, the tap does nothing and shows no message. The raw,
            // untrimmed text is sent.
            if (CacheData.getIsLogin()) {
                if (data != null)
                    addNewsComment(edit_comment.getText().toString(), data);
                else
                    UToastUtil.showToastShort("无法回复该评论");
            }
        });
    }


    /**
     * data is the parent comment whose replies are listed. getComments asks for page curr (the
     * base class's 1-based page index, moved by refresh and load-more).
     */
    private NewsCommentBean data = null;

    private void setHeadData(NewsCommentBean data) {
        UImage.getInstance().load(context, data.user_avatar, iv_img);
        tv_name.setText(data.user_name);
        tv_zan_count.setText(data.praise_num + "");
        tv_content.setText(data.content);
        // An is_praise of 0 shows the ic_zan_p icon with no click handler, which is the state
        // newsCommentPraise sets after a like succeeds. Any other value shows ic_zan_n and makes
        // the header icon send a like for the parent.
        if (data.is_praise == 0) {
            iv_zan.setImageResource(R.mipmap.ic_zan_p);
        } else {
            iv_zan.setImageResource(R.mipmap.ic_zan_n);
            iv_zan.setOnClickListener(v -> {
                if (data != null)
                    newsCommentPraise(data);
            });
        }
        String time = UTimeUtil.getTimeForFormat(data.create_date, "yyyy-MM-dd HH:mm:ss");
        tv_date.setText(time);
    }

    private void getComments(boolean show) {
        if (data == null) return;
        // The dialog is shown for every request, first load and paging alike, whatever the show
        // argument is.
        dialog.show();
        // Requests up to 50 replies for page curr of the parent comment, which is identified by
        // both its id and its author's user_id.
        HttpClient.enqueue(
                HttpClient.getApi(ForumAPI.class)
                        .newsReplyCommentData(CacheData.getToken(), data.id, data.user_id, curr, 50),
                new ResultDataCallback((Activity) context, false) {
                    @Override
                    public void onResult(ResultBean object, String resMsg) {
                        if (object.state == 1) {
                            List<NewsCommentBean> list = object.getListData(NewsCommentBean.class);
                            // Clearing only on page 1 means a reload replaces the list, while
                            // later pages add to it. For example, curr 2 appends the second batch
                            // of up to 50 after the first.
                            if (curr == 1) commentAdapter.clearData();
                            commentAdapter.addData(list);
                        } else if (object.state == 101) {
                            // A state of 101 sends the user to LoginMain; other non-1 states
                            // change nothing on screen.
                            startTo(LoginMain.class, 101, "return");
                        }
                    }

                    @Override
                    public void onFail(String resMsg) {
                        super.onFail(resMsg);
                    }

                    @Override
                    public void onFinish(boolean fail) {
                        super.onFinish(fail);
                        // The dialog is closed in onFinish, the callback that receives the fail
                        // flag, rather than in onResult.
                        dialog.dismiss();
                    }
                });
    }


    String replyUser = "";

    private void addNewsComment(String text, NewsCommentBean data) {
        // this.data supplies the news item, and the data argument supplies the comment being
        // replied to. The only caller passes the same parent bean, so replies always attach to the
        // header comment.
        if (this.data == null) return;
        dialog.show();
        HttpClient.enqueue(
                HttpClient.getApi(ForumAPI.class)
                        .addNewsComment(text, this.data.news_id, CacheData.getToken(), data.id, replyUser),
                new ResultDataCallback((Activity) context, false) {
                    @Override
                    public void onResult(ResultBean object, String resMsg) {
                        if (object.state == 1) {
                            Log.e(TAG, "onResult: " + object.json);
                            // Clearing the field fires afterTextChanged, which hides the send
                            // button again.
                            edit_comment.setText("");
                            // Going back to page 1 makes getComments clear the adapter and fetch
                            // the list fresh, so the new reply appears.
                            curr = 1;
                            getComments(false);
                            UAppUtil.hintKeyBoard((Activity) context);
                        } else if (object.state == 101) {
                            // On state 101, posting only shows the server message and does not
                            // open the login screen the way loading, deleting and liking do.
                            UToastUtil.showToastShort(resMsg);
                        }
                    }

                    @Override
                    public void onFail(String resMsg) {
                        super.onFail(resMsg);
                    }

                    @Override
                    public void onFinish(boolean fail) {
                        super.onFinish(fail);
                        dialog.dismiss();
                    }
                });
    }

    private void delNewsComment(NewsCommentBean data) {
        HttpClient.enqueue(
                HttpClient.getApi(ForumAPI.class)
                        .delNewsComment(data.id, CacheData.getToken()),
                new ResultDataCallback(activity, true) {
                    @Override
                    public void onResult(ResultBean object, String resMsg) {
                        if (object.state == 1) {
                            Log.e(TAG, "onResult: " + object.json);
                            UToastUtil.showToastShort("删除成功");
                            // List.remove(Object) drops the first element equal to the clicked
                            // bean, and a full notifyDataSetChanged redraws the rows without a
                            // refetch.
                            commentAdapter.getData().remove(data);
                            commentAdapter.notifyDataSetChanged();
                        } else if (object.state == 101) {
                            startTo(LoginMain.class, 101, "return");
                        }
                    }

                    @Override
                    public void onFail(String resMsg) {
                        super.onFail(resMsg);
                    }
                });
    }

    private void newsCommentPraise(NewsCommentBean data) {
        HttpClient.enqueue(
                HttpClient.getApi(ForumAPI.class)
                        .newsCommentPraise(data.id, CacheData.getToken()),
                new ResultDataCallback(activity, true) {
                    @Override
                    public void onResult(ResultBean object, String resMsg) {
                        if (object.state == 1) {
                            Log.e(TAG, "onResult: " + object.json);
                            UToastUtil.showToastShort("点赞成功");
                            // The count and flag are changed on the bean in place, so the
                            // adapter's row redraws from it with no reload. For example, a
                            // praise_num of 4 becomes 5.
                            data.praise_num++;
                            data.is_praise = 0;
                            commentAdapter.notifyDataSetChanged();
                            // The header shows the parent comment outside the list.
                            if (data == CommentActivity.this.data) {
                                tv_zan_count.setText(data.praise_num + "");
                                iv_zan.setImageResource(R.mipmap.ic_zan_p);
                                // Removing the header's click handler stops a second like from the
                                // header icon.
                                iv_zan.setOnClickListener(null);
                            }
                        } else if (object.state == 101) {
                            startTo(LoginMain.class, 101, "return");
                        }
                    }

                    @Override
                    public void onFail(String resMsg) {
                        super.onFail(resMsg);
                    }
                });
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.e(TAG, "beforeTextChanged: " + s + "  " + after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e(TAG, "onTextChanged: " + s + "  " + count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.e(TAG, "afterTextChanged: " + s.toString().trim().length());
            // Whitespace alone counts as empty: "  " trims to length 0 and hides the button.
            // INVISIBLE keeps the button's space in the layout, so nothing shifts around it.
            if (s.toString().trim().length() > 0)
                tv_send.setVisibility(View.VISIBLE);
            else
                tv_send.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    protected int onLayoutResID() {
        // Provides the layout that supplies the views this screen uses.
        return R.layout.view_bottomsheet_comment;
    }

    @Override
    public void onClick(View v) {

    }
}
