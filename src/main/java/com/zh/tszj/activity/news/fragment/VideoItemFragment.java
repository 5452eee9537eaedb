/*
 * A full-screen news video page that plays the clip passed in its arguments and shows a paged
 * comment list, with like, favourite, share and comment actions that call the server and update
 * the page. initView reads the "news" argument, builds the comment list, then calls setData, which
 * sets up the player, draws the like and favourite icons and loads the first comments. Each
 * request callback treats state 1 as success and state 101 as a prompt to open the login screen.
 * Visibility changes start or stop playback, onPause releases all players, and onDestroy
 * broadcasts a refresh so other lists can reload likes and favourites.
 */
package com.zh.tszj.activity.news.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.android.baselib.image.UImage;
import com.android.baselib.log.ULog;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.news.CommentActivity;
import com.zh.tszj.activity.news.adapter.NewsCommentAdapter;
import com.zh.tszj.activity.news.dialog.BottomCommentDialog;
import com.zh.tszj.activity.news.model.NewsBean;
import com.zh.tszj.activity.news.model.NewsCommentBean;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheConfig;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;
import com.zh.tszj.wxapi.WXShareUtils;

import java.util.List;

public class VideoItemFragment extends BaseFragment implements OnLoadMoreListener {
    private NewsCommentAdapter commentAdapter;
    TextView tv_title,tv_top_count,tv_zan_count,tv_comment_count,tv_send;
    ImageView iv_collect;
    EditText edit_comment;
    BottomCommentDialog commentDialog;
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    private View iv_close;
    private LinearLayout constraintLayout;
    private View tv_comment;
    private ImageView iv_comment;
    Activity activity;
    private ImageView iv_share,iv_zan;
    /**
     * The item passed in as the "news" argument; callbacks change its counts and flags in place.
     * Here is_collect and is_praise use 0 for done and 1 for not yet done, so 1 is the state that
     * allows the action.
     */
    NewsBean bean = null;
    private JzvdStd videoPlayer;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        activity = getActivity();
        // getArguments() must be non-null here or this line throws; a missing "news" key leaves
        // bean null, and setData then only shows a toast.
        bean = (NewsBean) getArguments().getSerializable("news");
        // Must run before setData, because setData attaches a click listener to commentAdapter and
        // getComments adds rows to it.
        initComment();
        setData(bean);
        shareUtils = new WXShareUtils((BaseActivity) getActivity());
    }

    /**
     * Set at the end of initView and only read in share(), so share() works only after the
     * fragment has been initialised.
     */
    WXShareUtils shareUtils ;
    public void share() {
        if (bean != null){
            String title = bean.title;
            String show_content = bean.show_content;
            // The web base URL plus the query, with the id filled in: an id of 42 gives base +
            // "video_share?id=42".
            String url = String.format(CacheConfig.getUrl_web()+"video_share?id=%s",bean.id);
            shareUtils.title = title;
            // The cover image address stored in show_content is passed to the share helper as its
            // icon.
            shareUtils.shareIcon = show_content;
            shareUtils.webpageUrl = url;
            shareUtils.description = "曰十三致力于打造传统文化交流第一平台";
            shareUtils.WXshare();
            //记录数据
            CacheData.setAttribute("NewsId",bean.id);
        }else {
            UToastUtil.showToastShort("无法获取数据");
        }
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    private void initComment() {
        // Pull-to-refresh is off; only load-more, handled by onLoadMore, adds further comments.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);

        ViewUtils.initLinearRV(getActivity(), recyclerView, true);
        commentAdapter = new NewsCommentAdapter(activity);
        // The adapter gets the current user's id; CacheData.getUser() must not return null at this
        // point.
        commentAdapter.setUserId(CacheData.getUser().id);
        commentAdapter.setType(0);

        recyclerView.setAdapter(commentAdapter);
        // Checks the login flag first, then rejects empty text; only then is a comment posted.
        tv_send.setOnClickListener(v -> {
            if (CacheData.getIsLogin()) {
                String content = edit_comment.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    addNewsComment(content);
                } else {
                    UToastUtil.showToastShort("评论不能为空");
                }
            } else {
                startToLoginMain();
            }
        });
    }

    /**
     * Loads the item's details with the current token. On success the result is only logged; on
     * state 101 it opens login and also finishes the host activity, unlike the other requests.
     */
    private void newsById(boolean showLoading) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsById(
                bean.id,CacheData.getToken()),new ResultDataCallback(activity,showLoading){

            @Override
            public void onResult(ResultBean bean, String extMsg) {
                if (bean.state == 1){
                    Log.e(TAG, "onResult: "+bean.json );
                }else if (bean.state == 101) {
                    Intent intent = new Intent(getContext(), LoginMain.class);
                    intent.setAction("return");
                    getContext().startActivity(intent);
                    getActivity().finish();
                }
            }

            @Override
            public void onFail(String extMsg) {
                super.onFail(extMsg);
            }
        });
    }

    /**
     * On becoming visible, clicking the start button starts the clip; on becoming hidden,
     * Jzvd.backPress() is called on the shared player state.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("setUserVisibleHint","isVisibleToUser:"+isVisibleToUser);
        if (isVisibleToUser){
            // Both checks are needed because this hint can arrive before initView has run.
            if (videoPlayer!=null&&bean!=null){
                videoPlayer.startButton.performClick();
            }
        }else{
            Jzvd.backPress();
        }
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The comment icon and the comment text both open the same comment panel with a fade-in;
        // iv_close hides it with a fade-out.
        tv_comment.setOnClickListener(v -> {
            constraintLayout.setVisibility(View.VISIBLE);
               Animation animation = new AlphaAnimation(0.f,1.0f);
            constraintLayout.setAnimation(animation);
        });
        iv_comment.setOnClickListener(v -> {
            constraintLayout.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(0.f,1.0f);
            constraintLayout.setAnimation(animation);
        });
        iv_close.setOnClickListener(v -> {
            constraintLayout.setVisibility(View.GONE);
            Animation animation = new AlphaAnimation(1.0f,0.f);
            constraintLayout.setAnimation(animation);
        });
        iv_collect.setOnClickListener(v -> {
            // A fast repeat tap is ignored, so two favourite requests are not sent for one intent.
            if (UButtonUtil.isFastClick()){
                return;
            }
            if (CacheData.getIsLogin()){
                if (bean !=null){
                    // With the inverted flag, 1 means not favourited yet, so it adds a favourite;
                    // any other value removes it.
                    if (bean.is_collect == 1){
                        collect();
                    }else {
                        cancelCollect();
                    }
                }
            }else {
                showDialog("请您先登录账号", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The login screen is opened for request code 101 with the "return"
                        // action, as in the other callbacks.
                        startTo(LoginMain.class,101, "return");
                    }
                });
            }
        });
    }

    /**
     * 收藏相关接口*/
    private void cancelCollect() {
        // Removes the favourite on the server; on success the icon turns white and is_collect goes
        // back to 1, so the next tap adds it again.
        HttpClient.enqueue(HttpClient.getApi(API.class).cancelUserCollect(
                bean.id,CacheData.getToken()),new ResultDataCallback(activity,true){

            @Override
            public void onResult(ResultBean bean, String extMsg) {
                if (bean.state == 1){
                    UToastUtil.showToastShort("取消收藏");
                    iv_collect.setImageResource(R.mipmap.ic_collect_white);
                    // The callback's own parameter is also named bean, so the outer item has to be
                    // reached through VideoItemFragment.this.
                    VideoItemFragment.this.bean.is_collect =1;
                }else if (bean.state == 101){
                    startTo(LoginMain.class,101, "return");
                }else {
                    UToastUtil.showToastShort(extMsg);
                }
            }

            @Override
            public void onFail(String extMsg) {
                super.onFail(extMsg);
            }

        });
    }
    private void collect() {
        // Adds the favourite, passing 3 as the third argument; on success the icon turns red and
        // is_collect becomes 0, so the next tap removes it.
        HttpClient.enqueue(HttpClient.getApi(API.class).userCollect(
                bean.id,CacheData.getToken(),3),new ResultDataCallback(activity,true){
            @Override
            public void onResult(ResultBean bean, String extMsg) {
                if (bean.state == 1){
                    UToastUtil.showToastShort("收藏成功");
                    iv_collect.setImageResource(R.mipmap.ic_collect_red);
                    VideoItemFragment.this.bean.is_collect = 0;
                }else if (bean.state == 101) {
                    startTo(LoginMain.class,101, "return");
                }else {
                    UToastUtil.showToastShort(extMsg);
                }
            }

            @Override
            public void onFail(String extMsg) {
                super.onFail(extMsg);
            }
        });
    }

    /**
     * Puts one item on screen: title, player, icons, counts and click listeners, then the first
     * comment page. A null item only shows a toast and leaves the views unset.
     */
    public void setData(NewsBean newsBean) {
        if (newsBean == null){
            UToastUtil.showToastShort("获取视频失败");
            return;
        }
        tv_title.setText(newsBean.title);
        Log.e(TAG, "setData: link_url"+newsBean.link_url );
        // This is a static flag of the player class, so setting it here affects every player in
        // the app, not just this one.
        Jzvd.WIFI_TIP_DIALOG_SHOWED = true;
        JZDataSource jzDataSource = new JZDataSource(newsBean.link_url);
        // Looping makes the clip restart when it ends instead of stopping.
        jzDataSource.looping = true;
        videoPlayer.setUp(jzDataSource, Jzvd.SCREEN_NORMAL);
        UImage.getInstance().load(getContext(), newsBean.show_content,videoPlayer.thumbImageView);
        // Zero-size layout params hide the player's bottom control bar.
        videoPlayer.bottomContainer.setLayoutParams(new RelativeLayout.LayoutParams(0,0));

        // A tap on the video surface goes to the start button, so tapping the picture starts or
        // stops it.
        videoPlayer.textureViewContainer.setOnClickListener(view -> {
            videoPlayer.startButton.performClick();
        });
        // Runs after setUp so any earlier full-screen state is closed before the page loads its
        // data.
        Jzvd.backPress();
        newsById(false);

        commentAdapter.setItemClickListener((v, item, pos) -> {
            ULog.a("----" + item.user_name + "---" + item.user_pname);
            // Reply and content taps open CommentActivity (request 102) when logged in, or login
            // (request 103) otherwise; delete and like call the server directly.
            switch (v.getId()) {
                case R.id_2.tv_reply:
                case R.id_2.tv_content:
                    if (CacheData.getIsLogin()){
                        startTo(CommentActivity.class,102,item);
                    }else {
                        startTo(LoginMain.class,103, "return");
                    }
                    break;
                case R.id_2.tv_del:
                    delNewsComment(item);
                    break;
                case R.id_2.iv_zan:
                    newsCommentPraise(item);
                    break;
            }
        });
        // With the inverted flag, 0 draws the liked icon and any other value draws the not-liked
        // one; favourites follow the same rule.
        if (newsBean.is_praise==0){
            iv_zan.setImageResource(R.mipmap.ic_dianzan_pp);
        }else {
            iv_zan.setImageResource(R.mipmap.ic_dianzan_nn);
        }
        if (newsBean.is_collect==0){
            iv_collect.setImageResource(R.mipmap.ic_collect_red);
        }else {
            iv_collect.setImageResource(R.mipmap.ic_collect_white);
        }
        // Concatenating with an empty string turns the numeric counts into text for setText.
        tv_zan_count.setText(""+newsBean.praise_num);
        tv_comment_count.setText(""+newsBean.comment_num);
        // A like is only sent while is_praise is 1; once it succeeds the flag becomes 0, so later
        // taps do nothing and there is no unlike.
        iv_zan.setOnClickListener(v -> {
            if (newsBean.is_praise == 1){
                newsPraise(newsBean);
            }
        });

        iv_share.setOnClickListener(v -> {
            share();
        });

        getComments(false);
    }

    /**
     * Opens login with the "return" action but does not finish the host activity.
     */
    private void startToLoginMain() {
        Intent intent = new Intent(getContext(), LoginMain.class);
        intent.setAction("return");
        getContext().startActivity(intent);
    }

    private void newsPraise(NewsBean item) {
        // Checks for a stored token instead of the login flag used by the send button.
        if (TextUtils.isEmpty(CacheData.getToken())) {
            startToLoginMain();
            return;
        }
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsPraise(
                item.id, CacheData.getToken()), new ResultDataCallback(activity, true) {
            @Override
            public void onResult(ResultBean bean, String extMsg) {
                if(bean.state == 1){
                    iv_zan.setImageResource(R.mipmap.ic_dianzan_pp);
                    // The count is raised locally by one, so 7 likes show 8 without reloading the
                    // item.
                    VideoItemFragment.this.bean.praise_num++;
                    tv_zan_count.setText(""+VideoItemFragment.this.bean.praise_num);
                    VideoItemFragment.this.bean.is_praise = 0;
                    UToastUtil.showToastShort("点赞成功");
                }else if (bean.state == 101){
                    Intent intent = new Intent(getContext(), LoginMain.class);
                    intent.setAction("return");
                    getContext().startActivity(intent);
                }
            }

            @Override
            public void onFail(String extMsg) {
                super.onFail(extMsg);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sent on every destroy, whether or not anything changed.
        sendBroadcast();
    }

    /**
     * 发送广播去刷新我的点赞和收藏
     * */
    public void sendBroadcast(){
        // The manager is fetched from the host activity each time the method is called.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);

        Intent intent = new Intent();
        intent.setAction("onRefreshListDataNews");
        //发送广播
        mLocalBroadcastManager.sendBroadcast(intent);
    }


    /**
     * Deletes one comment on the server; on success it removes the same object from the adapter's
     * list and redraws the list.
     */
    private void delNewsComment(NewsCommentBean item) {
        if (TextUtils.isEmpty(CacheData.getToken())) {
            startToLoginMain();
            return;
        }
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).delNewsComment(
                item.id, CacheData.getToken()), new ResultDataCallback(activity, true) {
            @Override
            public void onResult(ResultBean bean, String extMsg) {
                if (bean.state == 1){
                    UToastUtil.showToastShort("删除成功");
                    commentAdapter.getData().remove(item);
                    commentAdapter.notifyDataSetChanged();
                }else if (bean.state == 101){
                    Intent intent = new Intent(getContext(), LoginMain.class);
                    intent.setAction("return");
                    getContext().startActivity(intent);
                }
            }

            @Override
            public void onFail(String extMsg) {
                super.onFail(extMsg);
            }
        });
    }
    /**
     * Likes one comment; on success that row's count goes up by one and its is_praise becomes 0,
     * then the whole list is redrawn.
     */
    private void newsCommentPraise(NewsCommentBean item) {
        if (TextUtils.isEmpty(CacheData.getToken())) {
            startToLoginMain();
            return;
        }
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsCommentPraise(
                item.id, CacheData.getToken()), new ResultDataCallback(activity, true) {


            @Override
            public void onResult(ResultBean bean, String extMsg) {
                if (bean.state == 1){
                    UToastUtil.showToastShort("点赞成功");
                    item.praise_num++;
                    item.is_praise =0;
                    commentAdapter.notifyDataSetChanged();
                }else if (bean.state == 101){
                    Intent intent = new Intent(getContext(), LoginMain.class);
                    intent.setAction("return");
                    getContext().startActivity(intent);
                }
            }

            @Override
            public void onFail(String extMsg) {
                super.onFail(extMsg);
            }
        });
    }

    /**
     * Requests comments for this item with curr and 10. When curr is 1 the adapter is cleared
     * first, so the first page replaces the list and later pages are added to it.
     */
    private void getComments(boolean showLoading) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsCommentData(
                        CacheData.getToken(), bean.id, curr, 10),
                new ResultDataCallback(activity, showLoading) {
                    @Override
                    public void onResult(ResultBean bean, String extMsg) {
                        if (bean.state == 1){
                            List<NewsCommentBean> dataList = bean.getListData(NewsCommentBean.class);
                            if (curr == 1) {
                                commentAdapter.clearData();
                            }
                            commentAdapter.addData(dataList);
                        }else if (bean.state ==101) {
                            Intent intent = new Intent(getContext(), LoginMain.class);
                            intent.setAction("return");
                            getContext().startActivity(intent);
                        }
                    }

                    @Override
                    public void onFail(String extMsg) {
                        super.onFail(extMsg);
                    }
                });
    }
    private void addNewsComment(String content) {
        if (TextUtils.isEmpty(CacheData.getToken())) {
            startToLoginMain();
            return;
        }
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).addNewsComment(
                        content, bean.id, CacheData.getToken()),
                new ResultDataCallback(activity, true) {

                    @Override
                    public void onResult(ResultBean bean, String extMsg) {
                        if (bean.state == 1){
                            edit_comment.setText("");
                            // Resetting curr to 1 makes the reload replace the list, so the new
                            // comment shows up without duplicate rows.
                            curr =1;
                            getComments(false);
                        }else if (bean.state == 101){
                            Intent intent = new Intent(getContext(), LoginMain.class);
                            intent.setAction("return");
                            getContext().startActivity(intent);
                        }
                    }

                    @Override
                    public void onFail(String extMsg) {
                        super.onFail(extMsg);
                    }
                });
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.fm_news_video_item;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        getComments(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK ends here.
        if (resultCode != Activity.RESULT_OK){
            return;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Releases every player when the page pauses; any exception thrown while releasing is caught
     * and ignored, so pausing always goes on.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e("onPause","onPause: ");
        try {
            Jzvd.releaseAllVideos();
        }catch (Exception e){

        }
    }
}
