/*
 * Shows one head comment on a match entry with the replies under it, and lets the user reply to it
 * or to a reply, or delete a reply. The head bean arrives as a Serializable extra. initView draws
 * it in the header and wires up the list, initData loads the replies, and pull-to-refresh and
 * load-more reload them through getComments. addNewsComment posts the typed text under the head
 * comment; on success it resets curr to 1, so the reload clears the adapter before adding rows.
 * replyUser is set when a row is tapped and is sent with each post as the addressee.
 */
package com.zh.tszj.activity.match;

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
import com.zh.tszj.activity.match.adapter.MatchCommentAdapter;
import com.zh.tszj.activity.match.bean.MatchCommentBean;
import com.zh.tszj.activity.news.model.NewsCommentBean;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;

import java.util.List;

import butterknife.BindView;

/**
 * 活动评论界面
 */
public class MatchCommentActivity  extends BaseActivity {
    private TextView tv_content;
    private TextView tv_date;
    private UImageView iv_img;
    private TextView tv_name;
    private TextView tv_send;
    private TextView tv_zan_count;
    private ImageView iv_zan;
    private EditText edit_comment;

    @BindView(R.id.uNavigationBar)
    UNavigationBar uNavigationBar;
    private RecyclerView recyclerView;
    private MatchCommentAdapter commentAdapter;

    /**
     * The head comment this screen is about. Its id picks the reply thread and it is the parent of
     * every post. When it is null, initView ends the screen, and getComments and addNewsComment
     * return at once.
     */
    private MatchCommentBean data = null;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * One loading dialog shared by getComments and addNewsComment; each shows it before its
     * request and dismisses it in onFinish.
     */
    LoadingDialog dialog = null;
    /**
     * User name from the last tapped row, empty until a row is tapped. It is sent with every post,
     * and a successful send does not reset it, so later posts keep the same addressee until
     * another row is tapped.
     */
    String replyUser = "";


    @Override
    protected int onLayoutResID() {
        return R.layout.activity_match_comment;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setBack(this);
        uNavigationBar.setTitle("");
        dialog = new LoadingDialog(this);
        // The extra's key is this class's simple name, "MatchCommentActivity", so the caller must
        // store the bean under exactly that key.
        data = (MatchCommentBean) getIntent().getExtras().getSerializable(getClass().getSimpleName());
        if(data==null)
        {
            UToastUtil.showToastShort("此评论无法回复");
            finish();
            return;
        }

        // Header and list are set up only after the null check, because the return above skips
        // both.
        setHeadData(data);
        initRecylerView();
    }

    private void initRecylerView()
    {
        // This activity is the listener, so pulls arrive in onRefresh and onLoadMore below.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(activity,recyclerView,true);
        commentAdapter = new MatchCommentAdapter(activity);
        commentAdapter.setUserId(CacheData.getUser().id);
        commentAdapter.setType(1);
        recyclerView.setAdapter(commentAdapter);
        // Taps on the reply button, the row or its text all start a reply to that row's user.
        // tv_del deletes that row. Any other view id is ignored.
        commentAdapter.setItemClickListener((view, bean, position) -> {
            ULog.a("----"+bean.user_name+"---"+bean.user_pname);
            switch (view.getId()) {
                case R.id.tv_reply:
                case R.id.tab_item:
                case R.id.tv_content:
                    replyUser = bean.user_name;
                    // "@name" is set only as the hint, so the text that gets posted never contains
                    // the prefix.
                    setEditViewText("@"+replyUser);
                    break;
                case R.id.tv_del:
                    delNewsComment(bean);
                    break;
                default:
                    break;
            }

        });
    }

    /**
     * 设置回复文字
     * @param etext 输入框提示文字
     */
    private void setEditViewText(String etext)
    {
        // Focusable flags are set before requestFocus so the field can take focus, and
        // showSoftInput then opens the keyboard on it.
        edit_comment.setFocusable(true);
        edit_comment.setFocusableInTouchMode(true);
        edit_comment.requestFocus();
        edit_comment.setHint(etext);
        edit_comment.setHintTextColor(Color.parseColor("#aaaaaa"));
        //弹出软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) edit_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(edit_comment, 0);
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        // Refresh and load-more send the same request; the page fetched is whatever curr holds
        // when getComments runs.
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
        // Loads replies once view setup and events are in place.
        getComments(true);
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The send button's visibility follows the watcher below, so it shows only when the text
        // has non-blank content.
        edit_comment.addTextChangedListener(textWatcher);
        tv_send.setOnClickListener(v -> {
            // When the user is not logged in, the tap does nothing.
            if(CacheData.getIsLogin()) {
                if(data!=null)
                {
                    // The new comment is always posted under the head comment held in data, and
                    // addressed to the user whose row supplied the hint.
                    addNewsComment(edit_comment.getText().toString(),data);
                }else
                {
                    UToastUtil.showToastShort("无法回复该评论");
                }
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    /** 初始化评论数据 */
    private void setHeadData(MatchCommentBean data) {

        UImage.getInstance().load(this, data.user_avatar,iv_img);
        tv_name.setText(data.user_name);
        tv_content.setText(data.content);
        // create_date is shown as year-month-day hour:minute:second.
        String dateStr = UTimeUtil.getTimeForFormat(data.create_date, "yyyy-MM-dd HH:mm:ss");
        tv_date.setText(dateStr);

    }

    /** 获取评论 */
    private void getComments(boolean isShow)
    {
        if(data==null)
        {
            return;
        }
        dialog.show();
        // Asks for page curr, of size limit, of the replies under the head comment's id, with the
        // login token.
        HttpClient.enqueue(HttpClient.getApi(API.class).activityUserReplyCommentData(data.id, curr, limit, CacheData.getToken()),
                new ResultDataCallback((Activity) context, false) {
                    @Override
                    public void onResult(ResultBean result, String msg) {
                        if (result.state == 1) {
                            List<MatchCommentBean> replies = result.getListData(MatchCommentBean.class);

                            // On page 1 the adapter is cleared first, so a refresh or a reload
                            // after posting replaces the list; later pages are appended.
                            if(curr==1)
                            {
                                commentAdapter.clearData();
                            }
                            commentAdapter.addData(replies);
                        }else if (result.state == 101) { //登录过期
                            // State 101 is treated as an expired login and opens LoginMain with
                            // request code 101.
                            startTo(LoginMain.class, 101, "return");
                        }
                    }
                    @Override
                    public void onFail(String error) {
                        super.onFail(error);
                    }
                    @Override
                    public void onFinish(boolean isOk) {
                        super.onFinish(isOk);
                        // The dialog is dismissed here rather than in onResult, so it closes
                        // whatever the result state was.
                        MatchCommentActivity.this.dialog.dismiss();
                    }
                });
    }

    /*** 发表以及回复评论*/
    private void addNewsComment(String content,MatchCommentBean commentBean)
    {
        // This guard tests the field data, not the commentBean argument.
        if(data==null)
        {
            return;
        }

        dialog.show();
        // Sends the head's activity_user_id, the text, the head id as parent and replyUser as
        // addressee.
        HttpClient.enqueue(HttpClient.getApi(API.class).addActivityUsercomment(commentBean.activity_user_id,content, commentBean.id,replyUser, CacheData.getToken()),
                new ResultDataCallback((Activity) context, false) {
                    @Override
                    public void onResult(ResultBean result, String msg) {
                        if (result.state == 1) {

                            Log.e(MatchCommentActivity.this.TAG, "onResult: " + result.json);
                            edit_comment.setText("");
                            // Reload starts from page 1 so getComments clears the old rows rather
                            // than appending duplicates.
                            curr=1;
                            getComments(false);
                            UAppUtil.hintKeyBoard((Activity) context);//发送成功后隐藏键盘
                        }else if (result.state == 101) { //登录过期
                            // On an expired login only the server message is shown; unlike
                            // getComments, the login screen is not opened.
                            UToastUtil.showToastShort(msg);
                        }
                    }
                    @Override
                    public void onFail(String error) {
                        super.onFail(error);
                    }
                    @Override
                    public void onFinish(boolean isOk) {
                        super.onFinish(isOk);
                        MatchCommentActivity.this.dialog.dismiss();
                    }
                });
    }

    /**
     * 删除评论
     * @param data
     */
    private void delNewsComment(MatchCommentBean data)
    {
        // Only the row id is sent. No loading dialog is shown here.
        HttpClient.enqueue(HttpClient.getApi(API.class).delActivityUserComment(data.id, CacheData.getToken()),
                new ResultDataCallback(activity, true) {
                    @Override
                    public void onResult(ResultBean result, String msg) {

                        if (result.state == 1) {
                            Log.e(MatchCommentActivity.this.TAG, "onResult: " + result.json);
                            UToastUtil.showToastShort("删除成功");
                            // The same bean object that was tapped is removed from the adapter's
                            // list, then the whole list is redrawn.
                            commentAdapter.getData().remove(data);
                            commentAdapter.notifyDataSetChanged();
                        }else if (result.state == 101) { //登录过期
                            startTo(LoginMain.class, 101, "return");
                        }
                    }
                    @Override
                    public void onFail(String error) {
                        super.onFail(error);
                    }
                });

    }

    /**
     * 评论点赞
     * @param data
     */
    private void newsCommentPraise(NewsCommentBean data) {
        // Uses ForumAPI with a NewsCommentBean. On success, praise_num is bumped locally, for
        // example from 4 to 5, and is_praise is set to 0 without reloading.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsCommentPraise(data.id, CacheData.getToken()),
                new ResultDataCallback(activity, true) {
                    @Override
                    public void onResult(ResultBean result, String msg) {
                        if (result.state == 1) {
                            Log.e(MatchCommentActivity.this.TAG, "onResult: " + result.json);
                            UToastUtil.showToastShort("点赞成功");
                            data.praise_num++;
                            data.is_praise = 0;
                            commentAdapter.notifyDataSetChanged();
                        }else if (result.state == 101) { //登录过期
                            startTo(LoginMain.class, 101, "return");
                        }
                    }
                    @Override
                    public void onFail(String error) {
                        super.onFail(error);
                    }
                });
    }

    /*输入框监听*/
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            Log.e(TAG, "beforeTextChanged: " + charSequence+"  "+after);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Log.e(TAG, "onTextChanged: " + charSequence+"  "+count);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            Log.e(TAG, "afterTextChanged: " + editable.toString().trim().length());
            // Whitespace alone, such as "  ", trims to length 0 and hides the button, while "a "
            // gives 1 and shows it. INVISIBLE keeps the button's space in the layout.
            if (editable.toString().trim().length() > 0) {

                tv_send.setVisibility(View.VISIBLE);
            }else {
                tv_send.setVisibility(View.INVISIBLE);

            }

        }
    };


}
