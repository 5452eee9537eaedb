/*
 * Shows one debate topic, looked up by the id passed in the intent, with two paged lists of
 * viewpoint comments, one per side. It also lets the user favorite the topic, share it, like
 * comments and open a publish screen for a side. onResume drives loading: it rereads the token,
 * clears both lists and page counters, then requests the topic details and the first ten comments
 * of each side. Load-more listeners then request the following pages. The details field, filled by
 * getDebateDetails, is read by the favorite toggle, share and side-click handlers, which are
 * guarded until it is set.
 */
package com.zh.tszj.activity.debate;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UStringUtil;
import com.android.baselib.util.UTimeUtil;
import com.android.baselib.util.UToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.debate.adapter.DebateViewpointListAdapter;
import com.zh.tszj.activity.debate.bean.DebateCommentBean;
import com.zh.tszj.activity.debate.bean.DebateDetailBean;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheConfig;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.config.ViewUtils;
import com.zh.tszj.wxapi.WXShareUtils;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

/**
 * 辩题详情
 */
public class DebateActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {
    @BindView(R.id.img_back)
    ImageView img_back;
    @BindView(R.id.txt_title)
    TextView txt_title;
    @BindView(R.id.img_down)
    ImageView img_down;
    @BindView(R.id.img_share)
    ImageView img_share;
    @BindView(R.id.iv_collect)
    ImageView iv_collect;

    @BindView(R.id.txt_participate_num)
    TextView txt_participate_num;
    @BindView(R.id.txt_zheng)
    TextView txt_zheng;
    @BindView(R.id.txt_fan)
    TextView txt_fan;
    @BindView(R.id.txt_zheng_num)
    TextView txt_zheng_num;
    @BindView(R.id.txt_fan_num)
    TextView txt_fan_num;

    /**
     * Hosts for the load-more gesture of each list; their pull-to-refresh is turned off in
     * initView, so they only page forward.
     */
    protected SmartRefreshLayout refreshLayout_zheng;
    protected SmartRefreshLayout refreshLayout_fan;
    @BindView(R.id.list_zheng)
    RecyclerView list_zheng;
    @BindView(R.id.list_fan)
    RecyclerView list_fan;

    DebateViewpointListAdapter zhengAdapter, fanAdapter;
    /**
     * Comments gathered for each side across all loaded pages; onResume empties them, and each
     * adapter is refilled from its list after every page.
     */
    List<DebateCommentBean> zhengList = new ArrayList<>();
    List<DebateCommentBean> fanList = new ArrayList<>();

    /**
     * Topic id sent with every request and handed on to Debate1Activity; it becomes null if the
     * intent has no "debateId" extra.
     */
    String debateId = "";

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        debateId = getIntent().getStringExtra("debateId");
        shareUtils = new WXShareUtils(this);
    }

    WXShareUtils shareUtils;

    /**
     * Builds the share link by appending "discuss_share?id=<topic id>" to the web base URL from
     * CacheConfig, uses the topic image as the icon and the topic title as the description, then
     * calls WXshare. It is only reached through clickListener, after details has been checked for
     * null.
     */
    public void share() {
        String pictUrl = details.getImg_url();
        String url = String.format(CacheConfig.getUrl_web()+"discuss_share?id=%s", details.getId());
        shareUtils.title = "我在曰十三发起了一个讨论，大家一起来参与吧！";
        shareUtils.shareIcon = pictUrl;
        shareUtils.webpageUrl = url;
        shareUtils.description = details.getTitle();
        shareUtils.WXshare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token is reread each time the screen returns, so a login finished on LoginMain
        // applies to later requests and to gotoComment.
        token = CacheData.getToken();
        // Clearing the lists and resetting both pages before reloading keeps page 1 from being
        // appended a second time when returning from the publish or login screens.
        zhengList.clear();
        fanList.clear();
        claimPage = 1;
        counterclaimPage = 1;
        getDebateDetails();
        getClaimDatas(1, 10);
        getCounterclaimDatas(1, 10);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        img_back.setOnClickListener(view -> finish());

        rl_z.setOnClickListener(clickListener);
        rl_f.setOnClickListener(clickListener);
        img_share.setOnClickListener(clickListener);
        // Each adapter gets its own item layout and the like listener for its side, so likes go to
        // claimPraise or counterclaimPraise.
        zhengAdapter = new DebateViewpointListAdapter(R.layout.debate_zheng_item, DebateActivity.this, zhengZan);
        fanAdapter = new DebateViewpointListAdapter(R.layout.debate_fan_item, DebateActivity.this, fanZan);
        ViewUtils.initLinearRV(this, list_zheng, true);
        ViewUtils.initLinearRV(this, list_fan, true);

        list_zheng.setAdapter(zhengAdapter);
        list_fan.setAdapter(fanAdapter);
        // The loading indicator is closed at once and the page counter is advanced before the
        // request, so after page 1 the next swipe asks for page 2 with 10 items.
        refreshLayout_zheng.setOnLoadMoreListener(refreshLayout -> {
            refreshLayout.finishLoadMore(true);
            claimPage++;
            getClaimDatas(claimPage, 10);
        });
        refreshLayout_zheng.setEnableRefresh(false);
        refreshLayout_fan.setOnLoadMoreListener(refreshLayout -> {
            refreshLayout.finishLoadMore(true);
            counterclaimPage++;
            getCounterclaimDatas(counterclaimPage, 10);
        });
        refreshLayout_fan.setEnableRefresh(false);
        // Sets the title background to alpha 10 out of 255, leaving it almost transparent.
        txt_title.getBackground().setAlpha(10);
        // Replaces this screen with Debate1Activity for the same topic id, using the top_in enter
        // animation, and finishes this activity.
        img_down.setOnClickListener(view -> {
            Intent intent = new Intent(DebateActivity.this, Debate1Activity.class);
            intent.putExtra("debateId", debateId);
            DebateActivity.this.startActivity(intent);
            DebateActivity.this.overridePendingTransition(R.anim.top_in, 0);
            finish();
        });
        // isFastClick drops rapid repeat taps so two toggle requests are not sent together; taps
        // before details loads do nothing. is_collect 1 leads to collect and any other value to
        // cancelCollect.
        iv_collect.setOnClickListener(v -> {
            if (UButtonUtil.isFastClick()) {
                return;
            }
            if (CacheData.getIsLogin()) {
                if(details!=null){
                    if(details.is_collect==1){
                        //没有收藏
                        collect();
                    }else{
                        //收藏了
                        cancelCollect();
                    }
                }
            } else {
                showDialogs("请您先登录账号", view1 -> startTo(LoginMain.class, 101, "return"));
            }
        });
    }

    /**
     * On state 1 the icon switches to ic_collect_false and is_collect becomes 1, so the next tap
     * calls collect; state 101 opens LoginMain with request code 101, and any other state shows
     * the server message.
     */
    private void cancelCollect() {
        HttpClient.enqueue(HttpClient.getApi(API.class).cancelUserCollect(debateId, CacheData.getToken()),
                new ResultDataCallback(activity, true) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                if (resultBean.state == 1) {
                    iv_collect.setImageResource(R.mipmap.ic_collect_false);
                    details.is_collect = 1;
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
     * Sends userCollect with type 2; on success is_collect becomes 0, which getDebateDetails also
     * shows as ic_collect_true, so the next tap calls cancelCollect.
     */
    private void collect() {
        HttpClient.enqueue(HttpClient.getApi(API.class).userCollect(debateId, CacheData.getToken(), 2),
                new ResultDataCallback(activity, true) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                if (resultBean.state == 1) {
                    iv_collect.setImageResource(R.mipmap.ic_collect_true);
                    details.is_collect = 0;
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

    @BindView(R.id.txt_content)
    TextView txt_content;

    /**
     * Stays null until getDebateDetails gets state 1 with a non-null object.
     */
    private DebateDetailBean details;

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_debate;
    }

    private String token = "";


    /**
     * Like handlers handed to the adapters; when logged out they show a login dialog that opens
     * LoginMain with request code 1 instead of sending a request.
     */
    public DebateViewpointListAdapter.onZanClickListener zhengZan = (tv, item) -> {
        if (CacheData.getIsLogin()) {
            claimPraise(tv, item);
        } else {
            showDialogs("请先登录账号", view1 -> startTo(LoginMain.class, 1, "return"));
        }
    };

    public DebateViewpointListAdapter.onZanClickListener fanZan = (tv, item) -> {
        if (CacheData.getIsLogin()) {
            counterclaimPraise(tv, item);
        } else {
            showDialogs("请先登录账号", view1 -> startTo(LoginMain.class, 1, "return"));
        }
    };
    /**
     * Shared handler for the share button and both side panels, ignored until details loads. It
     * parses start and end dates with "yyyy-MM-dd HH:mm:ss", and joining is allowed only from
     * start to end inclusive. For example, with start 10:00 and end 12:00, a tap at 09:59 shows
     * the not-started toast, 12:01 the ended toast, and 11:00 opens gotoComment with viewpoint1
     * and true for rl_z.
     */
    private View.OnClickListener clickListener = v -> {
        if (details == null) {
            return;
        }
        long sdate = UTimeUtil.formatModel2Time(details.getStart_date(), "yyyy-MM-dd HH:mm:ss");
        long edate = UTimeUtil.formatModel2Time(details.getEnd_date(), "yyyy-MM-dd HH:mm:ss");
        long nowTime = System.currentTimeMillis();

        switch (v.getId()) {
            case R.id_2.img_share:
                share();
                break;
            case R.id_2.rl_z://正方
                if (nowTime < sdate) {
                    UToastUtil.showToastShort("话题暂未开始");
                } else if (nowTime > edate) {
                    UToastUtil.showToastShort("话题已结束");
                } else {
                    gotoComment(details.getViewpoint1(), true);
                }
                break;
            case R.id_2.rl_f://反方
                if (nowTime < sdate) {
                    UToastUtil.showToastShort("话题暂未开始");
                } else if (nowTime > edate) {
                    UToastUtil.showToastShort("话题已结束");
                } else {
                    gotoComment(details.getViewpoint2(), false);
                }
                break;
        }
    };

    /**
     * is_praise 0 marks a comment already liked and only shows a toast. Otherwise the view is
     * disabled while the request runs. On state 1 the item is marked liked, the icon turns red and
     * the count shows praise_num plus one, for example "7" becomes "8".
     */
    private void claimPraise(TextView tv, DebateCommentBean item) {
        if (item.getIs_praise() == 0) {
            UToastUtil.showToastShort("亲，已经点过赞了");
        } else {
            tv.setEnabled(false);
            HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).claimPraise(item.getId(), token),
                    new ResultDataCallback(DebateActivity.this, false) {
                @Override
                public void onResult(ResultBean resultBean, String msg) {
                    DebateActivity.this.onEnd("");
                    if (resultBean.state == 1) {
                        item.setIs_praise(0);
                        Drawable praisedIcon = getResources().getDrawable(R.mipmap.img_zan_red);
                        // setCompoundDrawables draws nothing without bounds, so they are set to
                        // the drawable's minimum size.
                        praisedIcon.setBounds(0, 0, praisedIcon.getMinimumWidth(), praisedIcon.getMinimumHeight());
                        tv.setCompoundDrawables(praisedIcon, null, null, null);
                        tv.setText((Integer.valueOf(item.getPraise_num()) + 1) + "");
                        tv.setEnabled(true);
                    }
                }

                @Override
                public void onFail(String msg) {
                    super.onFail(msg);
                    DebateActivity.this.onEnd("");
                }
            });
        }

    }

    /**
     * Same flow as claimPraise, but through counterclaimPraise for the other side; a failed
     * request also shows the failure message.
     */
    private void counterclaimPraise(TextView tv, DebateCommentBean item) {
        if (item.getIs_praise() == 0) {
            UToastUtil.showToastShort("亲，已经点过赞了");
        } else {
            tv.setEnabled(false);
            HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).counterclaimPraise(item.getId(), token),
                    new ResultDataCallback(DebateActivity.this, false) {
                @Override
                public void onResult(ResultBean resultBean, String msg) {
                    DebateActivity.this.onEnd("");
                    if (resultBean.state == 1) {
                        item.setIs_praise(0);
                        Drawable praisedIcon = getResources().getDrawable(R.mipmap.img_zan_red);
                        praisedIcon.setBounds(0, 0, praisedIcon.getMinimumWidth(), praisedIcon.getMinimumHeight());
                        tv.setCompoundDrawables(praisedIcon, null, null, null);
                        tv.setText((Integer.valueOf(item.getPraise_num()) + 1) + "");
                        tv.setEnabled(true);
                    }
                }

                @Override
                public void onFail(String msg) {
                    super.onFail(msg);
                    DebateActivity.this.onEnd("");
                    UToastUtil.showToastShort(msg);
                }
            });
        }
    }

    /**
     * Login is judged by the token read in onResume, not by the login flag; an empty token brings
     * up the login dialog. Otherwise PublishCommentActivity receives the viewpoint text as its
     * title, the topic id, the side flag and the token.
     */
    private void gotoComment(String viewPoint, boolean isZheng) {
        if (UStringUtil.isEmpty(token)) {
            showDialogs("请先登录账号", view -> {
                startTo(LoginMain.class, 1, "return");
            });
        } else {
            Intent intent = new Intent(context, PublishCommentActivity.class);
            intent.putExtra("title", viewPoint);
            intent.putExtra("discuss_id", details.getId());
            intent.putExtra("isZheng", isZheng);
            intent.putExtra("token", token);
            startActivity(intent);
        }
    }

    /**
     * 获取辩题详情
     */
    private void getDebateDetails() {
        // On state 1 it fills the header texts and support counts; an is_collect of 0 shows the
        // collected icon and any other value the uncollected one.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).getDiscussById(debateId, CacheData.getToken()),
                new ResultDataCallback(DebateActivity.this, true) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                DebateActivity.this.onEnd("");
                if (resultBean.state == 1) {
                    details = resultBean.getObjData(DebateDetailBean.class);
                    if (details == null) return;
                    txt_title.setText(details.getTitle());
                    txt_content.setText(details.getContent());
                    txt_participate_num.setText(details.getJoin_num() + "");
                    txt_zheng.setText(details.getViewpoint1());
                    txt_fan.setText(details.getViewpoint2());
                    txt_zheng_num.setText("支持：" + details.getClaim_num() + "人");
                    txt_fan_num.setText("支持：" + details.getCounterclaim_num() + "人");
                    if (details.is_collect == 0) {
                        iv_collect.setImageResource(R.mipmap.ic_collect_true);
                    } else {
                        iv_collect.setImageResource(R.mipmap.ic_collect_false);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                DebateActivity.this.onEnd("");
            }
        });
    }

    @BindView(R.id.rl_z)
    RelativeLayout rl_z;

    @BindView(R.id.rl_f)
    RelativeLayout rl_f;

    private int claimPage = 1;

    /**
     * Appends the received page to zhengList, then clears the adapter and adds the whole list
     * back, so the adapter always mirrors zhengList. A null list leaves both unchanged.
     */
    private void getClaimDatas(int page, int count) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).getClaimData(debateId, page, count, token),
                new ResultDataCallback(DebateActivity.this, true) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                DebateActivity.this.onEnd("");
                if (resultBean.state == 1) {
                    List<DebateCommentBean> list = resultBean.getListData(DebateCommentBean.class);
                    if (list != null) {
                        zhengList.addAll(list);
                        zhengAdapter.clearData();
                        zhengAdapter.addAll(zhengList);
                        zhengAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                DebateActivity.this.onEnd("");
            }
        });
    }

    private int counterclaimPage = 1;

    /**
     * Requests one page of the counterclaim side for debateId, using the token read in onResume.
     */
    private void getCounterclaimDatas(int page, int count) {
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).getCounterclaimData(debateId, page, count, token),
                new ResultDataCallback(DebateActivity.this, true) {
            @Override
            public void onResult(ResultBean resultBean, String msg) {
                DebateActivity.this.onEnd("");
                if (resultBean.state == 1) {
                    // Same paging scheme as the claim side, using fanList and counterclaimPage.
                    List<DebateCommentBean> list = resultBean.getListData(DebateCommentBean.class);
                    if (list != null) {
                        fanList.addAll(list);
                        fanAdapter.clearData();
                        fanAdapter.addAll(fanList);
                        fanAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                DebateActivity.this.onEnd("");
            }
        });
    }
    /**
     * Container whose visibility follows the app bar offset in onOffsetChanged.
     */
    @BindView(R.id.ll_content)
    LinearLayout ll_content;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset is zero or negative while collapsing, so its absolute value is compared with
        // the scroll range. With a range of 300, the threshold is 300/3*2 = 200: an offset of -300
        // hides ll_content, -250 shows it, and anything down to -200 changes nothing. The integer
        // division makes a range of 100 give 66.
        float positive = Math.abs(verticalOffset);
        if (positive >= appBarLayout.getTotalScrollRange()) {
            Log.d("fff", "到顶了 " + verticalOffset);
            ll_content.setVisibility(View.INVISIBLE);

        } else if (positive > appBarLayout.getTotalScrollRange() / 3 * 2) {
            Log.d("fff", "快到顶了 " + verticalOffset);
            ll_content.setVisibility(View.VISIBLE);
        }
    }
}
