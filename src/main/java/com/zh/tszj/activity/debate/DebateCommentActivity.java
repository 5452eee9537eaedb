/*
 * Shows one comment as a header and, below it, a paged list of replies to that comment fetched
 * from the server. Users can post a reply, praise or delete a reply, open a poster's profile, or
 * open a reply's own thread in another instance of this screen. The head comment arrives as a
 * serialized NewsCommentBean extra and is kept in data. getComments and addNewsComment read its
 * discuss_id and id, and both return early while it is null. Replies are fetched page by page
 * using curr, limit and the cached token. Posting resets curr to 1 and refetches, and deleting
 * triggers a pull-to-refresh.
 */
package com.zh.tszj.activity.debate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.android.baselib.util.UButtonUtil;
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
import com.zh.tszj.webview.PersonalHomepageActivity;

import java.util.List;

public class DebateCommentActivity extends BaseActivity {
    private NewsCommentAdapter commentAdapter;
    /**
     * The head comment of this screen, set once in initView; praise success updates it in place
     * and redraws the header when the praised bean is this same object.
     */
    private NewsCommentBean data = null;
    private ImageView iv_zan;
    private EditText edit_comment;
    private TextView tv_content;
    private UImageView iv_img;
    private TextView tv_name;
    private TextView tv_date;
    private TextView tv_zan_count;
    private RecyclerView recyclerView;
    private TextView tv_send;
    LoadingDialog dialog = null;
    String replyUser = "";
    SmartRefreshLayout refreshLayout;
    UNavigationBar uNavigationBar;
    @Override
    protected int onLayoutResID() {
        return R.layout.view_bottomsheet_comment;
    }
    @Override
    protected void initView(@Nullable Bundle savedInstaceState) {
        super.initView(savedInstaceState);
        uNavigationBar.setBack(this);
        uNavigationBar.setTitle("");
        dialog = new LoadingDialog( this );
        // The bean is looked up under a key equal to this class's simple name; the reply button
        // below launches this same screen with the tapped reply as the payload.
        data = (NewsCommentBean) getIntent().getExtras().getSerializable(getClass().getSimpleName());
        // Without a head comment there is no comment id to load replies for, so the screen closes;
        // the return keeps setHeadData and the list setup from running on null.
        if (data == null){
            UToastUtil.showToastShort( "此评论无法回复" );
            finish();
            return;
        }
        setHeadData(data);
        initRecylerView();
    }
    private void initRecylerView() {
        refreshLayout.setOnRefreshLoadMoreListener( this );
        ViewUtils.initLinearRV( activity, recyclerView , true );
        commentAdapter = new NewsCommentAdapter( activity );
        commentAdapter.setHuifuType(1);
        commentAdapter.setUserId(CacheData.getUser().id);
        recyclerView.setAdapter( commentAdapter );
        // One listener serves every clickable view in a row and dispatches on the view id; praise
        // and delete need a login, and otherwise the login screen is opened with request code 101.
        commentAdapter.setItemClickListener( ( v, bean, position ) -> {
            ULog.a( "----" + bean.user_name + "---" + bean.user_pname );
            switch ( v.getId() ) {
                case R.id_2.iv_zan:
                // Tapping the reply text counts as a praise, the same as tapping the thumb icon.
                case R.id_2.tv_content:
                    if ( CacheData.getIsLogin() ) {
                        newsCommentPraise(bean);
                    } else {
                        startTo( LoginMain.class, 101, "return" );
                    }
                    break;
                case R.id_2.tv_del:
                    if ( CacheData.getIsLogin() ) {
                        delNewsComment(bean);
                    } else {
                        startTo( LoginMain.class, 101, "return" );
                    }
                    break;
                case R.id_2.tv_reply:
                    //回复某人
                    startTo(DebateCommentActivity.class, 102, bean);
                    break;
                case R.id_2.iv_img:
                    // A second tap in quick succession is dropped so the profile page is not
                    // opened twice.
                    if(UButtonUtil.isFastClick()) return;
                    Intent intent = new Intent( activity, PersonalHomepageActivity.class );
                    intent.putExtra( "userId", bean.user_id );
                    activity.startActivity( intent );
                    break;
                default:
                    break;
            }
        } );
    }
    /**
     * Focus has to be granted and requested before showSoftInput, because the input method only
     * attaches to the focused view; the hint tells the user who the reply is aimed at.
     */
    private void setEditViewText(final String hidText) {
        edit_comment.setFocusable( true );
        edit_comment.setFocusableInTouchMode( true );
        edit_comment.requestFocus();
        edit_comment.setHint( hidText );
        edit_comment.setHintTextColor( Color.parseColor( "#aaaaaa" ) );
        InputMethodManager inputManager = (InputMethodManager) edit_comment.getContext().getSystemService( INPUT_METHOD_SERVICE );
        inputManager.showSoftInput( edit_comment, 0 );
    }
    @Override
    public void onClick(View v) {
    }
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh( refreshLayout );
        getComments(false);
    }
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore( refreshLayout );
        getComments(false);
    }
    @Override
    protected void initData(@Nullable Bundle savedInstaceState) {
        super.initData(savedInstaceState);
        // The first load passes true, but getComments decides between clearing and appending only
        // from curr.
        getComments(true);
    }
    /**
     * Keeps the send button hidden until the input has real text: for example, three spaces trim
     * to length 0 and hide it, while " a" trims to length 1 and shows it.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.e(TAG, "beforeTextChanged: "+s+"  "+after );
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e(TAG, "onTextChanged: "+s+"  "+count );
        }
        @Override
        public void afterTextChanged(Editable s) {
            Log.e(TAG, "afterTextChanged: "+s.toString().trim().length() );
            if(s.toString().trim().length()>0){
                tv_send.setVisibility(View.VISIBLE);
            }else {
                tv_send.setVisibility(View.GONE);
            }
        }
    };
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void initEvent(@Nullable Bundle savedInstaceState) {
        super.initEvent(savedInstaceState);
        edit_comment.addTextChangedListener(textWatcher);
        // Sending needs a login and a head comment; the untrimmed input text is posted as the
        // reply body.
        tv_send.setOnClickListener(v->{
            if ( CacheData.getIsLogin() ) {
                if (data != null){
                    addNewsComment( edit_comment.getText().toString(), data );
                }else {
                    UToastUtil.showToastShort( "无法回复该评论" );
                }
            } else {
                startTo( LoginMain.class, 101, "return" );
            }
        });
        // The header avatar opens the profile of the head comment's author, with the same
        // fast-click guard as the list rows.
        iv_img.setOnClickListener(v->{
            if(UButtonUtil.isFastClick()) return;
            Intent intent = new Intent( this.activity, PersonalHomepageActivity.class );
            intent.putExtra( "userId", data.user_id );
            this.activity.startActivity( intent );
        });
    }
    /**
     * Fills the header from the bean. is_praise 0 is handled as already praised: the praise
     * success path sets it to 0, and that value selects the ic_zan_p icon.
     */
    private void setHeadData(NewsCommentBean bean) {
        UImage.getInstance().load(this,bean.user_avatar,iv_img );
        tv_name.setText( bean.user_name );
        tv_zan_count .setText(bean.praise_num+"");
        tv_content.setText( bean.content );
        if(bean.is_praise == 0 ){
            iv_zan.setImageResource( R.mipmap.ic_zan_p );
        }else {
            iv_zan.setImageResource( R.mipmap.ic_zan_n );
            // The header thumb gets a click listener only in the not-yet-praised branch.
            iv_zan.setOnClickListener( v -> {
                if ( bean != null ) {
                    newsCommentPraise(bean);
                }
            } );
        }
        // create_date is formatted as, for example, 2020-01-31 08:05:00.
        String time = UTimeUtil.getTimeForFormat( bean.create_date, "yyyy-MM-dd HH:mm:ss" );
        tv_date.setText( time );

    }
    /**
     * 获取回复列表
     */
    private void getComments(boolean isFrist) {
        if (data == null)return;
        dialog.show();
        // Replies are requested by discussion id and head comment id, for page curr with limit
        // items per page.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).discussReplyCommentData(data.discuss_id, data.id, curr, limit,CacheData.getToken()), new ResultDataCallback((Activity) context, false) {
            @Override
            public void onFail(String result) {
                super.onFail( result );
            }
            @Override
            public void onResult(ResultBean result, String message) {
                if ( result.state == 1 ) {
                    List<NewsCommentBean> commentBeans  = result.getListData(NewsCommentBean.class);
                    // Page 1 replaces the adapter contents so a refresh does not duplicate rows;
                    // any later page is appended.
                    if ( curr == 1 )
                        commentAdapter.clearData();

                    commentAdapter.addData( commentBeans );
                }else if(result.state == 101){
                    // State 101 sends the user to the login screen instead of showing the list.
                    startTo( LoginMain.class, 101, "return" );
                }
            }
            @Override
            public void onFinish(boolean isSuccess) {
                super.onFinish( isSuccess );
                // The loading dialog shown before the request is closed here rather than in
                // onResult.
                dialog.dismiss();
            }
        });
    }
    /**
     * 评论回复
     */
    private void addNewsComment(final String content, NewsCommentBean comment) {
        if (data == null)return;
        dialog.show();
        // The reply is sent with the discussion id, the id of the comment being answered, the
        // token, and that comment's author name.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).launchAtirade(content, data.discuss_id, comment.id, CacheData.getToken(), comment.user_name), new ResultDataCallback((Activity) context, false) {
            @Override
            public void onFail(String result) {
                super.onFail( result );
            }

            @Override
            public void onResult(ResultBean result, String message) {
                if ( result.state == 1 ) {
                    Log.e(TAG, "onResult: "+result.json );
                    // Clearing the input also hides the send button through the text watcher.
                    edit_comment.setText("");
                    // Setting curr to 1 makes getComments clear the list and reload the first
                    // page, so the new reply appears.
                    curr = 1;
                    getComments(false);
                    UAppUtil.hintKeyBoard((Activity)context);
                } else if (result.state == 101) {
                    // Unlike the other requests, state 101 here only shows the server message and
                    // does not open the login screen.
                    UToastUtil.showToastShort(message);
                }
            }
            @Override
            public void onFinish(boolean isSuccess) {
                super.onFinish( isSuccess );
                dialog.dismiss();
            }
        });

    }
    /**
     * 删除评论
     */
    private void delNewsComment(NewsCommentBean comment ) {
        // Deletes the reply by id with no loading dialog of its own; on state 1 it shows the
        // server's message.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).discussCommentDel(comment.id, CacheData.getToken()), new ResultDataCallback(activity, true) {
            @Override
            public void onFail(String result) {
                super.onFail( result );
            }
            @Override
            public void onResult(ResultBean result, String message) {
                if ( result.state == 1 ) {
                    Log.e(TAG, "onResult: "+result.json );
                    UToastUtil.showToastShort( result.msg );
                    // autoRefresh fires the refresh listener, which calls onRefresh and then
                    // getComments, so the deleted row drops out of the reloaded list.
                    refreshLayout.autoRefresh();

                } else if(result.state == 101){
                    startTo( LoginMain.class, 101, "return" );
                }
            }
        });
    }
    /**
     * 评论点赞
     */
    private void newsCommentPraise(NewsCommentBean comment) {
        // On success the bean is updated locally instead of being refetched: praise_num goes up by
        // one (4 becomes 5) and is_praise becomes 0.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).discussCommentPraise(comment.id, CacheData.getToken()), new ResultDataCallback(activity, true) {
            @Override
            public void onFail(String result) {
                super.onFail( result );
            }
            @Override
            public void onResult(ResultBean result, String message) {
                if ( result.state == 1 ) {
                    Log.e(TAG, "onResult: "+result.json );
                    UToastUtil.showToastShort( "点赞成功" );
                    comment.praise_num ++;
                    comment.is_praise = 0;
                    // The check is by reference, so only the exact object taken from the intent
                    // redraws the header; a reply bean with the same id is a different object and
                    // does not.
                    if (comment == data) setHeadData(comment);
                    commentAdapter.notifyDataSetChanged();
                } else if(result.state == 101){
                    startTo( LoginMain.class, 101, "return" );
                }
            }
        });
    }
}
