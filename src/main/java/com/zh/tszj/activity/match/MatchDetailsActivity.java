/*
 * Shows one work: its author, date, share and like counts, and HTML body. Below that is a paged
 * comment list where the user can post, delete and reply. The activity starts from the WorksBean
 * in the launching intent. initData calls newsById, which replaces that bean with the server copy,
 * fills the header and then calls getComments. The worksBean field is shared by the like, share,
 * comment and author-profile actions. Posting a comment, coming back via onRestart, and load-more
 * all reload comments through getComments, using the inherited page counter curr.
 */
package com.zh.tszj.activity.match;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UTimeUtil;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UHtmlView;
import com.android.baselib.view.UImageView;
import com.android.baselib.view.UNavigationBar;
import com.android.baselib.view.UWebView;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.match.adapter.MatchCommentAdapter;
import com.zh.tszj.activity.match.bean.MatchCommentBean;
import com.zh.tszj.activity.match.bean.WorksBean;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheConfig;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;
import com.zh.tszj.webview.PersonalHomepageActivity;
import com.zh.tszj.widget.gallery.PreviewActivity;
import com.zh.tszj.widget.gallery.model.GalleryPhotoModel;
import com.zh.tszj.wxapi.WXShareUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

public class MatchDetailsActivity extends BaseActivity {

    @BindView(R.id.id_html)
    TextView id_html;
    @BindView(R.id.webview)
    UHtmlView webview;
    @BindView(R.id.uNavigationBar)
    UNavigationBar uNavigationBar;
    @BindView(R.id.id_title)
    TextView id_title;
    @BindView(R.id.iv_head)
    UImageView iv_head;
    @BindView(R.id.id_name)
    TextView id_name;
    @BindView(R.id.id_date)
    TextView id_date;
    @BindView(R.id.txt_share)
    TextView txt_share;
    @BindView(R.id.txt_zan)
    TextView txt_zan;
    @BindView(R.id.id_webview)
    UWebView uWebView;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.rel_not)
    RelativeLayout rel_not;
    @BindView(R.id.tv_send)
    TextView tv_send;
    @BindView(R.id.edit_comment)
    EditText edit_comment;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.iv_comment)
    ImageView iv_comment;
    @BindView(R.id.app_bar)
    AppBarLayout app_bar;
    @BindView(R.id.img_gif)
    ImageView img_gif;


    /**
     * Not assigned anywhere in this class.
     */
    ConstraintLayout constraintLayout;
    MatchCommentAdapter adapter;
    /**
     * Starts as the intent copy. newsById swaps in the server copy once it loads. Every request
     * here reads its id.
     */
    WorksBean worksBean = null;
    /**
     * Created once in initView and reused for each share. share() overwrites its fields before
     * every send.
     */
    WXShareUtils shareUtils;


    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        uNavigationBar.setBack(this);
        uNavigationBar.setTitle("");
        // The intent must carry a WorksBean under "worksBean". initData calls newsById, which
        // reads its id right away.
        worksBean = (WorksBean) getIntent().getSerializableExtra("worksBean");
        // Loads the share icon as a GIF via Glide, so it animates.
        Glide.with(this).load(R.mipmap.iv_gif_share).into(img_gif);
        initWebView();
        initRecylerView();

        shareUtils = new WXShareUtils(this);

        // Like taps go to dianZan with the current worksBean.
        txt_zan.setOnClickListener(view -> {
            dianZan(txt_zan, worksBean);
        });
    }

    /**
     * Sets up the comment list. The activity is the refresh and load-more listener: refresh
     * reloads the whole work, and load-more fetches comments only.
     */
    private void initRecylerView() {
        refreshLayout.setOnRefreshLoadMoreListener(this);
        ViewUtils.initLinearRV(activity, recyclerView, true);
        adapter = new MatchCommentAdapter(activity);
        // Passes the cached user's id to the adapter. It is read at setup time, so a user who logs
        // in later is not reflected until the activity is recreated.
        adapter.setUserId(CacheData.getUser().id);
        recyclerView.setAdapter(adapter);

        // The adapter reports the clicked child view. Delete calls the server at once. Reply opens
        // MatchCommentActivity with request code 102 for logged-in users, and LoginMain with code
        // 103 otherwise.
        adapter.setItemClickListener((view, comment, position) -> {
            switch (view.getId()) {
                case R.id.tv_del:
                    delNewsComment(comment);
                    break;
                case R.id.tv_reply:
                    if (CacheData.getIsLogin()) {
                        startTo(MatchCommentActivity.class, 102, comment);
                    } else {
                        startTo(LoginMain.class, 103, "return");
                    }
                    break;
            }
        });
    }

    /**
     * 点赞
     *
     * @param txt_zan
     * @param worksBean
     */
    private void dianZan(TextView txt_zan, WorksBean worksBean) {
        // Logged-out users get a login dialog, and no request is sent.
        if (CacheData.getIsLogin()==false){
            showDialogs("请先登录账号", dialog -> {
                startTo(LoginMain.class, 103, "return");
            });
            return;
        }
        // In this class, is_praise 0 means the user has already liked the work. The same value
        // selects the red icon in newsById.
        if (worksBean.is_praise == 0){
            UToastUtil.showToastShort("亲，您已经点过赞了");
        } else {
            // Disabled while the request runs, so repeated taps cannot send more like requests.
            txt_zan.setEnabled(false);
            HttpClient.enqueue(HttpClient.getApi(API.class).activityUserProductPraise(worksBean.id,CacheData.getToken())
                    , new ResultDataCallback(this,false) {
                        @Override
                        public void onResult(ResultBean resultBean, String msg) {
                            if (resultBean.state == 1){
                                UToastUtil.showToastShort("点赞成功");
                                // Marks the bean as liked so a second tap is stopped locally. The
                                // shown count is praise_num + 1 while the stored praise_num is
                                // unchanged: with 7 likes the label becomes 8.
                                worksBean.is_praise = 0;
                                Drawable drawable = context.getResources().getDrawable(R.mipmap.img_zan_red);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                txt_zan.setCompoundDrawables(drawable, null, null, null);
                                txt_zan.setText("" + (worksBean.praise_num + 1));
                                txt_zan.setEnabled(true);
                            }else if (resultBean.state == 101){
                                // For the like request, state 101 opens LoginMain directly, with
                                // no dialog and no request code.
                                Intent intent1 = new Intent(context, LoginMain.class);
                                context.startActivity(intent1);
                            }else {
                                UToastUtil.showToastShort(resultBean.msg);
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            super.onFail(msg);
                            UToastUtil.showToastShort(msg);
                        }

                        @Override
                        public void onFinish(boolean isSuccess) {
                            super.onFinish(isSuccess);
                            // Whatever the answer, the button takes taps again.
                            txt_zan.setEnabled(true);
                        }
                    });
        }
    }

    /**
     * Enables JavaScript and fits wide content to the view width. Text zoom is fixed at 100 so the
     * system font scale does not change the page.
     */
    private void initWebView() {
        WebSettings webSettings = webview.getSettings();
        webSettings.setDisplayZoomControls(false);
        //如果页面中有script，要运行，必须告诉webview
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextZoom(100);//设置网页字体大小,100是正常大小
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // First load: fetches the work with the loading indicator shown. Comments follow from
        // inside newsById once the work arrives.
        newsById(true);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Pull-to-refresh reloads the full work, which in turn reloads comments with the current
        // curr.
        newsById(true);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // Load-more fetches only comments for the current value of the inherited page counter
        // curr.
        getComments(false);
    }

    @Override
    public void onClick(View v) {

    }

    //回调：点击图片或者链接
    private void setHtmlText(String text) {

        // Sets the HTML body and its tap handlers. The image handler posts its work to the UI
        // thread, because it creates a view and starts an activity.
        webview.imageClick((images, position) -> {

            activity.runOnUiThread(() -> {
                //position是点击图片的位置
                if (images.size() > 0) {
                    // Each image URL becomes a gallery item, in the same order, so the tapped
                    // position indexes the same picture.
                    List<GalleryPhotoModel> list = new ArrayList<>();
                    for (String url : images) {
                        list.add(new GalleryPhotoModel(url));
                    }
                    //打开图片浏览器
                    ImageView placeholder = new ImageView(activity);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    placeholder.setLayoutParams(lp);
                    placeholder.setImageResource(R.drawable.icon_defult_img);
                    Drawable drawable = placeholder.getDrawable();
                    drawable.setBounds(100, 100, 500, 500);
                    PreviewActivity.clickImg = placeholder;

                    Intent intent = new Intent(context, PreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("resourceList", (Serializable) list);
                    context.startActivity(intent);
                }
            });

        }).urlClick(url -> true).imageLongClick(url -> {

        }).setHtml(text);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only messages with what 100000 are handled. Their obj must be a Spanned, or the cast
        // fails.
        if (msg.what == 100000) {
            Spanned spanned = (Spanned) msg.obj;
            id_html.setText(spanned);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        edit_comment.addTextChangedListener(textWatcher);

        // Collapses the app bar fully so the comments move into view. The offset is the negative
        // total scroll range: with a range of 600 px it is set to -600.
        iv_comment.setOnClickListener(view -> {
            Log.e(TAG, "initEvent: "+app_bar.getTotalScrollRange() );
            CoordinatorLayout.Behavior behavior =((CoordinatorLayout.LayoutParams)app_bar.getLayoutParams()).getBehavior();
            if (behavior instanceof AppBarLayout.Behavior){
                AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
                appBarLayoutBehavior.setTopAndBottomOffset(-app_bar.getTotalScrollRange());
            }
        });
        tv_send.setOnClickListener(view -> {
            // Sends the raw text, untrimmed. If the user is logged out, a login dialog is shown
            // instead.
            if (CacheData.getIsLogin()) {
                String content = edit_comment.getText().toString();
                addNewsComment(content);
            } else {
                showDialogs("请您先登录账号", dialog -> {
                    startTo(LoginMain.class, 101, "return");
                });
            }
        });
        txt_share.setOnClickListener(view -> {
            share();
        });
        // Opens the author's profile by user_id from the currently held worksBean.
        iv_head.setOnClickListener(view -> {
            Intent intent = new Intent(this, PersonalHomepageActivity.class);
            intent.putExtra("userId",worksBean.user_id);
            startActivity(intent);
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
            // Only non-blank text shows the send button: "  " trims to length 0 and keeps the
            // comment icon. Clearing the box after a post switches the two back.
            if (s.toString().trim().length() > 0) {
                tv_send.setVisibility(View.VISIBLE);
                iv_comment.setVisibility(View.GONE);
            } else {
                tv_send.setVisibility(View.GONE);
                iv_comment.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 发布评论
     *
     * @param content
     */
    private void addNewsComment(String content) {
        // Posts the comment on the current work, with two empty strings in the middle arguments.
        HttpClient.enqueue(HttpClient.getApi(API.class).addActivityUsercomment(worksBean.id, content,"","",CacheData.getToken())
                , new ResultDataCallback(activity, true) {
                    @Override
                    public void onResult(ResultBean resultBean, String msg) {
                        if (resultBean.state == 1) {
                            Log.e(TAG, "onResult: " + resultBean.json);
                            // Clearing the box fires the text watcher, which hides the send button
                            // again.
                            edit_comment.setText("");
                            // After a successful post, comments reload from page 1, so the page-1
                            // branch in getComments replaces the list.
                            curr = 1;
                            getComments(false);
                        } else if (resultBean.state == 101) {
                            startTo(LoginMain.class, 101, "return");
                        } else {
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
     * 删除评论内容
     *
     * @param bean
     */
    private void delNewsComment(MatchCommentBean bean) {
        HttpClient.enqueue(HttpClient.getApi(API.class).delActivityUserComment(bean.id, CacheData.getToken())
                , new ResultDataCallback(activity, true) {
                    @Override
                    public void onResult(ResultBean resultBean, String msg) {
                        if (resultBean.state == 1) {
                            Log.e(TAG, "onResult: " + resultBean.json);
                            UToastUtil.showToastShort("删除成功");
                            // The comment is removed from the adapter's data locally instead of
                            // reloading, and the rest of the list stays as it is.
                            adapter.getData().remove(bean);
                            adapter.notifyDataSetChanged();
                        } else if (resultBean.state == 101) {
                            startTo(LoginMain.class, 101, "return");
                        } else {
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
     * 根据文章id 获取获取文章详情数据
     */
    private void newsById(boolean isShowLoad) {
        HttpClient.enqueue(HttpClient.getApi(API.class).activityUserById(worksBean.id, CacheData.getToken())
                , new ResultDataCallback(activity, isShowLoad) {
                    @Override
                    public void onResult(ResultBean resultBean, String msg) {
                        if (resultBean.state == 1) {
                            Log.e(TAG, "onResult: " + resultBean.json);
                            // The server copy replaces the intent copy. If it is null, the intent
                            // copy stays, no view is updated and no comments are requested.
                            WorksBean loaded = resultBean.getObjData(WorksBean.class);
                            if (loaded != null) {
                                worksBean = loaded;
                                id_title.setText(worksBean.title);
                                UImage.getInstance().load(context, worksBean.user_avatar, iv_head);
                                id_name.setText(worksBean.user_name);
                                // create_date is passed to UTimeUtil together with the pattern and
                                // shown as date and time to the second.
                                id_date.setText(UTimeUtil.getTimeForFormat(worksBean.create_date, "yyyy-MM-dd HH:mm:ss"));
                                txt_share.setText("" + worksBean.share_num);
                                txt_zan.setText("" + worksBean.praise_num);

                                // is_praise 0 shows the red (liked) icon, and any other value
                                // shows the plain icon.
                                if (worksBean.is_praise == 0) {
                                    Drawable drawable = context.getResources().getDrawable(R.mipmap.img_zan_red);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    txt_zan.setCompoundDrawables(drawable, null, null, null);
                                } else {
                                    Drawable drawable = context.getResources().getDrawable(R.mipmap.img_zan);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    txt_zan.setCompoundDrawables(drawable, null, null, null);
                                }

                                // Renders the body HTML and attaches the image tap handler.
                                setHtmlText(worksBean.content);

                                // Comments are requested only after the work has loaded, using the
                                // current value of curr.
                                getComments(false);
                            }
                        } else {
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
     * 获取文章评论
     */
    private void getComments(boolean isShowLoad) {
        HttpClient.enqueue(HttpClient.getApi(API.class).activityUsercommentData(worksBean.id, curr, limit, CacheData.getToken())
                , new ResultDataCallback(activity, isShowLoad) {
                    @Override
                    public void onResult(ResultBean resultBean, String msg) {
                        if (resultBean.state == 1) {
                            Log.e(TAG, "onResult: " + resultBean.json);
                            List<MatchCommentBean> listData = resultBean.getListData(MatchCommentBean.class);
                            // Page 1 replaces the list and decides the empty-state view: hidden
                            // when rows came back, shown when the list is null or empty. Later
                            // pages only append.
                            if (curr == 1) {
                                adapter.clearData();
                                if (listData != null && listData.size() > 0) {
                                    rel_not.setVisibility(View.INVISIBLE);
                                } else {
                                    rel_not.setVisibility(View.VISIBLE);
                                }
                            }
                            adapter.addData(listData);
                        } else if (resultBean.state == 101) {
                            startTo(LoginMain.class, 101, "return");
                        } else {
                            // A failed answer on page 1 shows the empty-state view. On later
                            // pages, what is already shown is kept.
                            if (curr == 1) {
                                rel_not.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    /**
     * 点赞或取消点赞
     *
     * @param commentBean
     */
    private void newsCommentPraise(MatchCommentBean commentBean) {

    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_match_details;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads comments from page 1 whenever the activity comes back, for example after
        // MatchCommentActivity closes.
        curr = 1;
        getComments(false);
    }

    public void share() {
        // Sharing needs a loaded work. The web URL and the mini-program path both carry the work
        // id: with id 42 the path is "/pages/index/index?id=42".
        if (worksBean!=null) {
        String webUrl = String.format(CacheConfig.getUrl_web()+"activity_share?id=%s", worksBean.id);
        String miniPath = String.format("/pages/index/index?id=%s", worksBean.id);
        shareUtils.title = "让传统文化流行起来";
        shareUtils.shareIcon = "https://assets.example/m-file/share-icon.png";
        shareUtils.description = "示例应用致力于打造传统文化交流第一平台";
        shareUtils.userName = "YOUR_MINI_PROGRAM_ID";
        shareUtils.path = miniPath;
        shareUtils.webpageUrl = webUrl;
        shareUtils.WXshareWithMiniApp();
        // The shared work's id is stored in CacheData under "worksBeanId" after the share call is
        // made.
        CacheData.setAttribute("worksBeanId",worksBean.id);
        } else {
            UToastUtil.showToastShort("无法获取数据");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
    }

}
