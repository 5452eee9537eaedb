/*
 * Shows one news item as a video page: it fetches the item by id, fills the header views, starts
 * the player and lists paged comments in a refresh layout. newsById loads the item and then calls
 * getComments, which reads the shared page counter curr and the page size limit. Refresh reruns
 * newsById, while load-more and onRestart rerun only getComments. Posting, liking and deleting
 * comments and the collect toggle each send one request. On state 1 they patch local state, on
 * state 101 they open login, and otherwise they toast the server message.
 */
package com.zh.tszj.activity.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.android.baselib.view.UImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.news.adapter.NewsCommentAdapter;
import com.zh.tszj.activity.news.model.NewsBean;
import com.zh.tszj.activity.news.model.NewsCommentBean;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheConfig;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;
import com.zh.tszj.wxapi.WXShareUtils;

import java.io.File;
import java.util.List;

public class NewsDetailsVideoActivity extends BaseActivity {
    /**
     * The item id used by every request and by the share link. initView replaces it with the "ID"
     * extra when that extra is non-empty.
     */
    String id = "DB7CADA3E7BD469FBAE4D617CF5A243E";
    NiceVideoPlayer mNiceVideoPlayer;
    UImageView iv_head;
    TextView id_name;
    ImageView iv_collect;
    TextView id_date;

    TextView id_title;
    TextView id_html;
    ConstraintLayout constraintLayout;
    AppBarLayout app_bar;

    EditText edit_comment;
    TextView tv_send;

    RecyclerView recyclerView;
    RelativeLayout rel_not;
    NewsCommentAdapter adapter;
    SmartRefreshLayout refreshLayout;

    ImageView iv_share;
    ImageView iv_back;

    /**
     * The last item loaded by newsById, null until that succeeds. While it is null, share toasts
     * instead of sharing and the collect click sends no request.
     */
    NewsBean newsBean;
    /**
     * Created once in initView and reused; its title, icon and link are overwritten on every
     * share.
     */
    WXShareUtils shareUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(NewsDetailsVideoActivity.this, false, R.color.black);
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.fm_home_news_details_video;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        iv_back.setOnClickListener(view -> finish());
        // A missing or empty extra keeps the default id, so the page still requests an item.
        id = TextUtils.isEmpty(getIntent().getStringExtra("ID")) ? id : getIntent().getStringExtra("ID");
        // Must run before any getComments result arrives, because that callback calls
        // adapter.clearData and addData.
        initRecyclerView();
        shareUtils = new WXShareUtils(this);
    }

    public Bitmap getVideoBitmap(String videoPath) {
        Bitmap b = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        File file = new File(videoPath);
        if (file.exists()) {
            retriever.setDataSource(file.getAbsolutePath());
            b = retriever.getFrameAtTime();
        }
        return b;
    }

    /**
     * Configures the player for one URL and starts it at once. An empty URL only toasts a playback
     * error and leaves the player unset. The controller title is blank and its cover image is
     * loaded from url_img.
     */
    private void initVideo(String videoUrl, String url_img, String title) {
        if (TextUtils.isEmpty(videoUrl)) {
            UToastUtil.showToastShort(UStringUtil.getString(R.string.video_play_error));
            return;
        }
        mNiceVideoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK); // IjkPlayer or MediaPlayer
        mNiceVideoPlayer.setUp(videoUrl, null);

        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle("");
        UImage.getInstance().load(this, url_img, controller.imageView());
        mNiceVideoPlayer.setController(controller);
        // Passing false makes each start begin at the beginning of the video instead of at a saved
        // position.
        mNiceVideoPlayer.continueFromLastPosition(false);
        mNiceVideoPlayer.start();
    }

    private void initRecyclerView() {
        // The activity itself is the refresh and load-more listener, so both gestures reach the
        // onRefresh and onLoadMore overrides below.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(activity, recyclerView, true);
        adapter = new NewsCommentAdapter(activity);
        adapter.setUserId(CacheData.getUser().id);
        recyclerView.setAdapter(adapter);
        // One listener serves three child views, told apart by view id. Inside the lambda the
        // local id shadows the item id field. Reply opens CommentActivity with request code 102
        // when the user is logged in, and otherwise opens login with code 103.
        adapter.setItemClickListener((view, comment, position) -> {
            int id = view.getId();
            if (id == R.id.iv_zan) {
                newsCommentPraise(comment);
            } else if (id == R.id.tv_del) {
                delNewsComment(comment);
            } else if (id == R.id.tv_reply) {
                if (CacheData.getIsLogin())
                    startTo(CommentActivity.class, 102, comment);
                else
                    startTo(LoginMain.class, 103, "return");
            }
        });
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The first load passes true as the callback's isLoading flag; refresh passes false.
        newsById(true);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Refresh refetches the whole item; on success that path reloads comments through
        // getComments.
        newsById(false);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // Asks for the page numbered by curr; getComments clears the list only when curr is 1,
        // otherwise it appends.
        getComments(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from another screen (a reply thread): page 1 again, as a refresh would.
        curr = 1;
        getComments(false);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Messages with this what value carry a Spanned in obj, which is shown in id_html; any
        // other obj type fails the cast.
        if (msg.what == 100000) {
            id_html.setText((Spanned) msg.obj);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        edit_comment.addTextChangedListener(textWatcher);
        // A logged-out user goes to login with no request code, unlike the other login redirects,
        // which pass 101.
        tv_send.setOnClickListener(view -> {
            if (CacheData.getIsLogin())
                addNewsComment(edit_comment.getText().toString());
            else
                startTo(LoginMain.class);
        });
        iv_share.setOnClickListener(v -> share());
        // isFastClick drops rapid repeat taps, so one tap sends one toggle request. Here
        // is_collect 1 means not collected, so 1 calls collect and 0 calls cancelCollect.
        iv_collect.setOnClickListener(v -> {
            if (UButtonUtil.isFastClick())
                return;
            if (CacheData.getIsLogin()) {
                if (newsBean != null)
                    if (newsBean.is_collect == 1) {
                        collect();
                    } else {
                        cancelCollect();
                    }
            } else {
                // The login dialog's action opens login with request code 101.
                showDialogs("请您先登录账号", view -> startTo(LoginMain.class, 101, "return"));
            }
        });
    }

    /**
     * On state 1 it shows the uncollected icon and sets is_collect to 1, so the next click calls
     * collect.
     */
    private void cancelCollect() {
        HttpClient.enqueue(HttpClient.getApi(API.class).cancelUserCollect(id, CacheData.getToken()),
                new ResultDataCallback(activity, true) {
                    @Override
                    public void onResult(ResultBean bean, String msg) {
                        if (bean.state == 1) {
                            UToastUtil.showToastShort("取消收藏");
                            iv_collect.setImageResource(R.mipmap.ic_collect_false);
                            newsBean.is_collect = 1;
                        } else if (bean.state == 101) {
                            startTo(LoginMain.class, 101, "return");
                        } else
                            UToastUtil.showToastShort(msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    /**
     * Sends 1 as the third argument. On state 1 is_collect becomes 0, which matches the collected
     * icon that newsById picks for 0.
     */
    private void collect() {
        HttpClient.enqueue(HttpClient.getApi(API.class).userCollect(id, CacheData.getToken(), 1),
                new ResultDataCallback(activity, true) {
                    @Override
                    public void onResult(ResultBean bean, String msg) {
                        if (bean.state == 1) {
                            UToastUtil.showToastShort("收藏成功");
                            iv_collect.setImageResource(R.mipmap.ic_collect_true);
                            newsBean.is_collect = 0;
                        } else if (bean.state == 101) {
                            startTo(LoginMain.class, 101, "return");
                        } else
                            UToastUtil.showToastShort(msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    /**
     * After each edit the send button is shown only when the trimmed text is non-empty. For
     * example, three spaces trim to length 0 and hide it. The other two callbacks only log.
     */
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
            if (s.toString().trim().length() > 0)
                tv_send.setVisibility(View.VISIBLE);
            else
                tv_send.setVisibility(View.GONE);
        }
    };

    /**
     * Posts the untrimmed content for this item. On success it clears the input, which hides the
     * send button through the watcher. It then resets curr to 1 so getComments replaces the list
     * with the first page.
     */
    private void addNewsComment(String content) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).addNewsComment(content, id, CacheData.getToken()),
                new ResultDataCallback(activity, true) {
                    @Override
                    public void onResult(ResultBean bean, String msg) {
                        if (bean.state == 1) {
                            Log.e(TAG, "onResult: " + bean.json);
                            edit_comment.setText("");
                            curr = 1;
                            getComments(false);
                        } else if (bean.state == 101) {
                            startTo(LoginMain.class, 101, "return");
                        } else
                            UToastUtil.showToastShort(msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    /**
     * Updates the comment in place with no refetch: praise_num goes up by one and is_praise
     * becomes 0. For example, a count of 4 shows 5 after the full redraw.
     */
    private void newsCommentPraise(NewsCommentBean comment) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsCommentPraise(comment.id, CacheData.getToken()),
                new ResultDataCallback(activity, true) {
                    @Override
                    public void onResult(ResultBean bean, String msg) {
                        if (bean.state == 1) {
                            Log.e(TAG, "onResult: " + bean.json);
                            UToastUtil.showToastShort("点赞成功");
                            comment.praise_num++;
                            comment.is_praise = 0;
                            adapter.notifyDataSetChanged();
                        } else if (bean.state == 101) {
                            startTo(LoginMain.class, 101, "return");
                        } else
                            UToastUtil.showToastShort(msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    /**
     * Removes the clicked comment object from the adapter's list and redraws, without fetching the
     * page again.
     */
    private void delNewsComment(NewsCommentBean comment) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).delNewsComment(comment.id, CacheData.getToken()),
                new ResultDataCallback(activity, true) {
                    @Override
                    public void onResult(ResultBean bean, String msg) {
                        if (bean.state == 1) {
                            Log.e(TAG, "onResult: " + bean.json);
                            UToastUtil.showToastShort("删除成功");
                            adapter.getData().remove(comment);
                            adapter.notifyDataSetChanged();
                        } else if (bean.state == 101) {
                            startTo(LoginMain.class, 101, "return");
                        } else
                            UToastUtil.showToastShort(msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    /**
     * Fills the title, author, formatted date and collect icon, starts the video from link_url
     * with show_content as the cover, then loads comments. If state 1 returns no object, the views
     * stay as they were and comments are skipped. Every state other than 1, including 101, only
     * toasts msg.
     */
    private void newsById(boolean isLoading) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsById(id, CacheData.getToken()),
                new ResultDataCallback(activity, isLoading) {
                    @Override
                    public void onResult(ResultBean bean, String msg) {
                        if (bean.state == 1) {
                            Log.e(TAG, "onResult: " + bean.json);
                            newsBean = bean.getObjData(NewsBean.class);
                            if (newsBean != null) {
                                id_title.setText(newsBean.title);
                                // The author avatar is always the default image; no image URL from
                                // the item is used.
                                iv_head.setImageResource(R.mipmap.iv_default_img);
                                id_name.setText(newsBean.author_name);
                                id_date.setText(UTimeUtil.getTimeForFormat(newsBean.create_date, "yyyy-MM-dd HH:mm:ss"));
                                if (newsBean.is_collect == 0) {
                                    iv_collect.setImageResource(R.mipmap.ic_collect_true);
                                } else {
                                    iv_collect.setImageResource(R.mipmap.ic_collect_false);
                                }
                                initVideo(newsBean.link_url, newsBean.show_content,
                                        newsBean.title);
                                getComments(false);
                            }
                        } else
                            UToastUtil.showToastShort(msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    /**
     * Fetches page curr of size limit. Every call in this file passes false for isLoading.
     */
    private void getComments(boolean isLoading) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).newsCommentData(CacheData.getToken(), id, curr, limit),
                new ResultDataCallback(activity, isLoading) {
                    @Override
                    public void onResult(ResultBean bean, String msg) {
                        if (bean.state == 1) {
                            rel_not.setVisibility(View.INVISIBLE);
                            Log.e(TAG, "onResult: " + bean.json);
                            List<NewsCommentBean> listData = bean.getListData(NewsCommentBean.class);
                            // Page 1 replaces the list, and later pages append to the rows already
                            // shown.
                            if (curr == 1) adapter.clearData();
                            adapter.addData(listData);
                        } else if (bean.state == 101) {
                            startTo(LoginMain.class, 101, "return");
                        } else {
                            // On other states the empty view appears only on page 1, so a failed
                            // later page keeps the rows already shown.
                            if (curr == 1) rel_not.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    /**
     * The icon is the first showContentArr entry, or an empty string when the list is null or
     * empty. The link is CacheConfig's base URL plus "news_video_share?id=" and the id, so id abc
     * gives base + "news_video_share?id=abc". After sharing, the id is stored in CacheData under
     * "NewsId".
     */
    public void share() {
        if (newsBean != null) {
            String title = newsBean.title;
            List<String> showContentArr = newsBean.showContentArr;
            String showContent = showContentArr != null && showContentArr.size() > 0 ? showContentArr.get(0) : "";
            String wx_url = String.format(CacheConfig.getUrl_web() + "news_video_share?id=%s", id);
            shareUtils.title = title;
            shareUtils.shareIcon = showContent;
            shareUtils.webpageUrl = wx_url;
            shareUtils.WXshare();
            CacheData.setAttribute("NewsId", id);
        } else {
            UToastUtil.showToastShort("无法获取数据");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is released whenever the screen stops. onRestart then reloads comments but
        // does not restart the video.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public void onBackPressed() {
        // When the player reports that it handled the back press, the activity stays open.
        if (NiceVideoPlayerManager.instance().onBackPressd()) return;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {

    }

}
