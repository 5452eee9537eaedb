/*
 * Builds one shop home tab with a top advert banner and a single advert banner filled from locally
 * stored adverts, a four-cell category grid, a rotating notice line, two timed-sale cards, a
 * five-slot featured block and a paged two-column goods list. initView reads the GoodsClass
 * argument, sets up the header and the list, and then starts the network requests. Their callbacks
 * fill the views and the shared fields purchase, seckill and selectedList. Refresh reloads the
 * goods list and the timed-sale cards, while load-more only requests the goods list. The first
 * goods page is also written to the local database, so it can be shown from cache when no network
 * is connected.
 */
package com.zh.tszj.activity.shop.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UNetworkUtil;
import com.android.baselib.util.UTimeUtil;
import com.android.baselib.util.UToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.youth.banner.Banner;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseFragment;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.shop.GoodsMoreListActivity;
import com.zh.tszj.activity.shop.OppcityActivity;
import com.zh.tszj.activity.shop.SeckillDetailsActivity;
import com.zh.tszj.activity.shop.ShopHomeActivity;
import com.zh.tszj.activity.shop.ShopNewActivity;
import com.zh.tszj.activity.shop.ShopQJDActivity;
import com.zh.tszj.activity.shop.adapter.GoodsAdapter;
import com.zh.tszj.activity.shop.dialog.VideoPlayDialog;
import com.zh.tszj.activity.shop.model.GoodsClass;
import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.api.API;
import com.zh.tszj.bean.Advert1Bean;
import com.zh.tszj.bean.AdvertBean;
import com.zh.tszj.bean.NoticeBean;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.db.DatabaseUtils;
import com.zh.tszj.other.FullyGridLayoutManager;
import com.zh.tszj.other.GlideImageLoader;
import com.zh.tszj.other.GlideImageLoader1;
import com.zh.tszj.webview.ShopWebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Page state is shared between the asynchronous callbacks and the click handlers. purchase,
 * seckill and selectedList stay null or empty until their requests succeed, and the click paths
 * that read them check for that before navigating.
 */
public class HomeItemShop11Fragment extends BaseFragment {

    Banner top_banner;
    GridView gridView;
    ImageView img_selected_1, img_selected_2, img_selected_3, img_selected_4, img_selected_5;
    LinearLayout ll_selected2, ll_selected3, ll_selected4, ll_selected5;
    RelativeLayout rl_1,rl_2;
    RecyclerView recyclerView;
    GoodsAdapter adapter;
    SmartRefreshLayout refreshLayout;
    GoodsClass shopClass;
    /**
     * Category id taken from the GoodsClass argument in initView, and passed to getGoods as its
     * type argument.
     */
    int type = 0;
    /**
     * Featured goods from getSelectedGoods. Slot clicks in onClick index into it with positions 0
     * to 4, and gotoGoodsDetails ignores a position the list does not yet cover.
     */
    List<GoodsDetails> selectedList = new ArrayList<>();
    TextView txt_selected_name2, txt_selected_name3, txt_selected_name4, txt_selected_name5;
    TextView txt_selected_price2, txt_selected_price3, txt_selected_price4, txt_selected_price5;

    TextView txt_go, txt_go1, txt_hours, txt_minutes, txt_seconds, txt_hours1, txt_minutes1, txt_seconds1;
    /**
     * First items of the time-limited and seckill lists, set by getLimitTimeDetails. Both stay
     * null until a non-empty list arrives, and rl_1 and rl_2 do nothing while they are null.
     */
    GoodsDetails purchase, seckill;
    TextView txt_more;
    Banner single_banner;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Page size for both vipGoods requests, so it must be set before getGoods and
        // getSelectedGoods are called below.
        limit = 20;
        // Requires a Serializable GoodsClass under the argument key "key". If it is absent,
        // shopClass is null and reading its id throws.
        shopClass = (GoodsClass) getArguments().getSerializable("key");
        type = shopClass.id;
        initHeadView();
        // initRecyclerView creates adapter, which the getGoods callback and the item listener in
        // initEvent both use, so it runs before the first request.
        initRecyclerView();
        getGoods(false, type);
        getSelectedGoods(false);
        getLimitTimeDetails();
    }

    /**
     * Sends two independent requests, one for time-limited goods and one for seckill goods. For
     * each, it keeps the first returned item and writes its start time as two-digit hour, minute
     * and second into its own three text views. The callbacks may finish in either order because
     * they touch separate fields and views.
     */
    private void getLimitTimeDetails() {
        HttpClient.enqueue(HttpClient.getApi(API.class).getTimeLimitGoods(), new ResultDataCallback(getActivity(), false) {
            @Override
            public void onResult(ResultBean bean, String message) {
                // An empty or failed list leaves purchase and its time views as they were.
                if (bean.state == 1 && bean.getListData(GoodsDetails.class).size() > 0) {
                    purchase = bean.getListData(GoodsDetails.class).get(0);
                    if (purchase != null && purchase.start_time != null) {
                        // start_time must match yyyy-MM-dd HH:mm:ss. The parsed long value is then
                        // split into clock fields.
                        long start_time = UTimeUtil.formatModel2Time(purchase.start_time, "yyyy-MM-dd HH:mm:ss");
                        int hour = UTimeUtil.getTimeForHour(start_time);
                        int minute = UTimeUtil.getTimeForMinute(start_time);
                        int second = UTimeUtil.getTimeForSecond(start_time);
                        // Pads to two digits, so hour 9 shows "09" and hour 14 shows "14". Minutes
                        // and seconds below follow the same rule.
                        if (hour >= 10) {
                            txt_hours.setText(hour + "");
                        } else {
                            txt_hours.setText("0" + hour);
                        }
                        if (minute >= 10) {
                            txt_minutes.setText(minute + "");
                        } else {
                            txt_minutes.setText("0" + minute);
                        }
                        if (second >= 10) {
                            txt_seconds.setText(second + "");
                        } else {
                            txt_seconds.setText("0" + second);
                        }
                    }
                }
            }

            @Override
            public void onFail(String message) {
                super.onFail(message);
            }
        });
        HttpClient.enqueue(HttpClient.getApi(API.class).getSeckillGoods(), new ResultDataCallback(getActivity(), false) {
            @Override
            public void onResult(ResultBean bean, String message) {
                if (bean.state == 1 && bean.getListData(GoodsDetails.class).size() > 0) {
                    // Same steps as the time-limited request, but the result is stored in seckill
                    // and written to the txt_*1 views.
                    seckill = bean.getListData(GoodsDetails.class).get(0);
                    if (seckill != null && seckill.start_time != null) {
                        long start_time = UTimeUtil.formatModel2Time(seckill.start_time, "yyyy-MM-dd HH:mm:ss");
                        int hour = UTimeUtil.getTimeForHour(start_time);
                        int minute = UTimeUtil.getTimeForMinute(start_time);
                        int second = UTimeUtil.getTimeForSecond(start_time);
                        if (hour >= 10) {
                            txt_hours1.setText(hour + "");
                        } else {
                            txt_hours1.setText("0" + hour);
                        }
                        if (minute >= 10) {
                            txt_minutes1.setText(minute + "");
                        } else {
                            txt_minutes1.setText("0" + minute);
                        }
                        if (second >= 10) {
                            txt_seconds1.setText(second + "");
                        } else {
                            txt_seconds1.setText("0" + second);
                        }
                    }
                }
            }

            @Override
            public void onFail(String message) {
                super.onFail(message);
            }
        });
    }

    private void getVieShopBanner() {
        HttpClient.enqueue(HttpClient.getApi(API.class).isShowBuyingSpree(), new ResultDataCallback(getActivity(), false) {
            @Override
            public void onResult(ResultBean bean, String message) {
                int state = bean.state;
            }

            @Override
            public void onFail(String message) {
                super.onFail(message);
            }
        });
    }

    /**
     * Fills the header only from local database rows, so it shows whatever adverts and notices
     * were stored earlier. Null advert queries become empty lists.
     */
    private void initHeadView() {
        //商城头部区
        List<AdvertBean> advert = DatabaseUtils.getHelper().queryByKey(AdvertBean.class, "type", "-1");
        if (advert == null) {
            advert = new ArrayList<>();
        }
        // Copied into a final local so the click lambda can capture it.
        final List<AdvertBean> banners = advert;
        top_banner.setImageLoader(new GlideImageLoader());
        top_banner.setDelayTime(3000);
        top_banner.setImages(banners);
        top_banner.setOnBannerClickListener(position -> {
            if (banners.size() > 0) {
                // The click position is treated as one-based, so position 1 maps to
                // banners.get(0).
                AdvertBean bean = banners.get(position -1);
                // link_type 1 opens a shop page with link_url as the intent action, 2 opens
                // link_url in the web page, and 3 plays video_url in a dialog. Other values do
                // nothing.
                switch (bean.link_type) {
                    case 1:
                        // The fast-click guard applies only to the shop-page case.
                        if (UButtonUtil.isFastClick()) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), ShopHomeActivity.class);
                        intent.setAction(bean.link_url);
                        startActivity(intent);
                        break;
                    case 2:
                        starToWeb(bean.link_url, "");
                        break;
                    case 3:
                        new VideoPlayDialog(getActivity(), bean.video_url).show();
                        break;
                }
            }
        });
        top_banner.start();

        // Four placeholder items give the grid a count of four. GridViewAdapter ignores their
        // values and picks each cell's content from its position.
        GridViewAdapter adapter = new GridViewAdapter(getContext());
        adapter.add("");
        adapter.add("");
        adapter.add("");
        adapter.add("");
        gridView.setAdapter(adapter);
        // Stored notices feed the ticker in handleMessage, and the first tick is scheduled 300 ms
        // later.
        beanList = DatabaseUtils.getHelper().queryAll(NoticeBean.class);
        mHandler.sendEmptyMessageDelayed(1012, 300);

        List<Advert1Bean> list = DatabaseUtils.getHelper().queryAll(Advert1Bean.class);
        if (list == null) {
            list = new ArrayList<>();
        }
        single_banner.setImageLoader(new GlideImageLoader1());
        single_banner.setDelayTime(3000);
        single_banner.setImages(list);
        single_banner.start();
    }

    TextView tv_notice;
    int index = 0;// 当前公告索引
    /**
     * May be null or empty. handleMessage then returns without rescheduling, so the ticker stays
     * idle.
     */
    List<NoticeBean> beanList;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1012:
                if (beanList == null || beanList.size() < 1) return;
                // Index moves before the first display, so with three notices the sequence is 1,
                // 2, 0, 1. With one notice it stays 0.
                index++;
                index = index % beanList.size();
                // The listener reads index at click time. During the animation index already
                // points to the next notice while the old title is still displayed.
                tv_notice.setOnClickListener(v -> {
                    UToastUtil.showToastShort(beanList.get(index).title);
                });

                ObjectAnimator tranFromUp = ObjectAnimator.ofFloat(tv_notice, "translationY", 0F, -300F);
                ObjectAnimator tranToDown = ObjectAnimator.ofFloat(tv_notice, "translationY", 300F, 0F);
                AnimatorSet set = new AnimatorSet();
                set.setDuration(300);
                set.setInterpolator(new AccelerateInterpolator());
                // Each animator runs 300 ms, so one change takes about 600 ms: up to -300, then
                // from 300 back to 0.
                set.play(tranToDown).after(tranFromUp);
                set.start();
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        tv_notice.setText(beanList.get(index).title);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                //间隔播放
                if (beanList.size() > 1) {
                    // A single notice is shown once and the ticker ends there.
                    mHandler.sendEmptyMessageDelayed(1012, 3000);
                }

                break;
        }
    }

    private void initRecyclerView() {
        // The fragment itself receives refresh and load-more events; see onRefresh and onLoadMore.
        refreshLayout.setOnRefreshLoadMoreListener(this);
        adapter = new GoodsAdapter(getActivity());
        // Two columns. The getSpanCount override returns the inherited value unchanged.
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(getActivity(), 2) {
            @Override
            public int getSpanCount() {
                return super.getSpanCount();
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        loadCacheData(adapter);

    }

    private void loadCacheData(GoodsAdapter adapter) {
        List<GoodsDetails> cache = DatabaseUtils.getHelper().queryAll(GoodsDetails.class);
        // Cached goods come from page 1 of getGoods. They are shown only when there is no network;
        // otherwise the list waits for the request.
        if (!UNetworkUtil.isConnected()) {
            adapter.addAll(cache);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Each goods cell opens its id in the web page with "0" as the second argument.
        adapter.setItemClickListener((view, bean, position) -> starToWeb(bean.id, "0"));
        txt_more.setOnClickListener(this);
        img_selected_1.setOnClickListener(this);
        ll_selected2.setOnClickListener(this);
        ll_selected3.setOnClickListener(this);
        ll_selected4.setOnClickListener(this);
        ll_selected5.setOnClickListener(this);
        // Both timed-sale cards follow the same order: drop fast repeat clicks, send a logged-out
        // user to LoginMain with request code 101, and open SeckillDetailsActivity only once the
        // matching item has arrived.
        rl_1.setOnClickListener(v -> {
            if (UButtonUtil.isFastClick()) {
                return;
            }
            if (!CacheData.getIsLogin()) {
                startTo(LoginMain.class, 101, "return");
                return;
            }
            if(purchase==null)return;
            Intent intent = new Intent(getActivity(), SeckillDetailsActivity.class);
            intent.putExtra("bean", purchase);
            getActivity().startActivity(intent);
        });
        rl_2.setOnClickListener(v -> {
            if (UButtonUtil.isFastClick()) {
                return;
            }
            if (!CacheData.getIsLogin()) {
                startTo(LoginMain.class, 101, "return");
                return;
            }
            if(seckill==null)return;
            Intent intent = new Intent(getActivity(), SeckillDetailsActivity.class);
            intent.putExtra("bean", seckill);
            getActivity().startActivity(intent);
        });
    }

    //获取精品商品
    protected void getSelectedGoods(boolean showLoading) {
        // Type 2 selects the featured goods. It uses the same curr and limit fields as the goods
        // list request.
        HttpClient.enqueue(HttpClient.getApi(API.class).vipGoods(2, curr, limit), new ResultDataCallback(getActivity(), showLoading) {
            @Override
            public void onResult(ResultBean bean, String message) {
                if (bean.state == 1) {
                    List<GoodsDetails> list = bean.getListData(GoodsDetails.class);
                    // At least five items are needed before anything is shown. This guarantees
                    // get(0) through get(4) in initSelectedGoodsLin cannot go out of range.
                    if (list.size() >= 5) {
                        // Items are appended, not replaced, and slot clicks read this list by
                        // position.
                        selectedList.addAll(list);
                        initSelectedGoodsLin(list);
                    }
                }
            }

            @Override
            public void onFail(String message) {
                super.onFail(message);
            }
        });
    }

    /**
     * Slot 0 shows only an image. Slots 1 to 4 also get a name and a price.
     */
    private void initSelectedGoodsLin(List<GoodsDetails> list) {
        UImage.getInstance().load(getActivity(), list.get(0).goods_img, img_selected_1);
        UImage.getInstance().load(getActivity(), list.get(1).goods_img, img_selected_2);
        UImage.getInstance().load(getActivity(), list.get(2).goods_img, img_selected_3);
        UImage.getInstance().load(getActivity(), list.get(3).goods_img, img_selected_4);
        UImage.getInstance().load(getActivity(), list.get(4).goods_img, img_selected_5);
        txt_selected_name2.setText(list.get(1).goods_name);
        txt_selected_name3.setText(list.get(2).goods_name);
        txt_selected_name4.setText(list.get(3).goods_name);
        txt_selected_name5.setText(list.get(4).goods_name);
        // market_price is divided by 100 as a float, so 1999 shows as ￥19.99 and 2000 as ￥20.0.
        txt_selected_price2.setText("￥" + list.get(1).market_price / 100f);
        txt_selected_price3.setText("￥" + list.get(2).market_price / 100f);
        txt_selected_price4.setText("￥" + list.get(3).market_price / 100f);
        txt_selected_price5.setText("￥" + list.get(4).market_price / 100f);
    }

    /**
     * Opens the featured item at this slot in ShopWebActivity with VALUE 0. A slot beyond the
     * loaded list does nothing.
     */
    private void gotoGoodsDetails(int position) {
        if (selectedList.size() > position) {
            Intent intent = new Intent(getActivity(), ShopWebActivity.class);
            intent.putExtra(ShopWebActivity.ID, selectedList.get(position).id);
            intent.putExtra(ShopWebActivity.VALUE, 0);
            startActivity(intent);
        }
    }

    //获取商品列表
    protected void getGoods(boolean showLoading, int type) {
        HttpClient.enqueue(HttpClient.getApi(API.class).vipGoods(3, curr, limit), new ResultDataCallback(getActivity(), showLoading) {
            @Override
            public void onResult(ResultBean bean, String message) {
                if (bean.state == 1) {
                    List<GoodsDetails> list = bean.getListData(GoodsDetails.class);
                    // Page 1 replaces both the adapter contents and the cached GoodsDetails rows,
                    // even when the page is empty. Later pages only append.
                    if (curr == 1) {
                        adapter.clearData();
                        adapter.addAll(list);
                        //本地缓存
                        DatabaseUtils.getHelper().clear(GoodsDetails.class);
                        DatabaseUtils.getHelper().saveAll(list, true);
                    } else {
                        adapter.addAll(list);
                    }

                    // An empty page steps curr back by one, for example from 3 to 2.
                    if (list == null || list.size() < 1) {
                        curr--;
                    }
                }

            }

            @Override
            public void onFail(String message) {
                super.onFail(message);
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        getGoods(false, type);
        getLimitTimeDetails();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        getGoods(false, type);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
    }

    @Override
    public void onClick(View view) {
        if (UButtonUtil.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.txt_more:
                startActivity(new Intent(getActivity(),GoodsMoreListActivity.class));
                break;
            case R.id.img_selected_1:
                gotoGoodsDetails(0);
                break;
            case R.id.ll_selected2:
                gotoGoodsDetails(1);
                break;
            case R.id.ll_selected3:
                gotoGoodsDetails(2);
                break;
            case R.id.ll_selected4:
                gotoGoodsDetails(3);
                break;
            case R.id.ll_selected5:
                gotoGoodsDetails(4);
                break;
        }
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.fm_home_item_11;
    }

    /**
     * Builds the four category cells by position. A fifth item would produce a cell with no text,
     * image or click action.
     */
    private class GridViewAdapter extends ArrayAdapter<String> {

        public GridViewAdapter(@NonNull Context context) {
            super(context, 0);
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new view is inflated on every call, so convertView is never reused.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_home_shop_type, null);
            TextView tv_text1 = convertView.findViewById(R.id.tv_text1);
            TextView tv_text2 = convertView.findViewById(R.id.tv_text2);
            ImageView img = convertView.findViewById(R.id.iv_img);
            switch (position) {
                case 0:
                    tv_text1.setText("每城壹品");
                    tv_text2.setText("城市文化  壹壹品鉴");
                    img.setImageResource(R.mipmap.iv_oppcity_img);
                    // Each of the first three cells opens its activity with the category title as
                    // the intent action.
                    convertView.setOnClickListener(v -> {
                        Intent intent = new Intent(getContext(), OppcityActivity.class);
                        intent.setAction("每城一品");
                        getContext().startActivity(intent);
                    });
                    break;
                case 1:
                    tv_text1.setText("旗舰店");
                    tv_text2.setText("\u82db\u800c\u62e9 \u8d60\u4e88\u91b4");
                    img.setImageResource(R.mipmap.iv_qjd_img);
                    convertView.setOnClickListener(v -> {
                        Intent intent = new Intent(getContext(), ShopQJDActivity.class);
                        intent.setAction("旗舰店");
                        getContext().startActivity(intent);
                    });
                    break;
                case 2:
                    tv_text1.setText("新驻良铺");
                    tv_text2.setText("\u8941\u8913\u5c0f\u94fa \u7fd8\u4ee5\u76fc\u516e");
                    img.setImageResource(R.mipmap.iv_xdrz_img);
                    convertView.setOnClickListener(v -> {
                        Intent intent = new Intent(getContext(), ShopNewActivity.class);
                        intent.setAction("新驻良铺");
                        getContext().startActivity(intent);
                    });
                    break;
                case 3:
                    tv_text1.setText("国医养生");
                    tv_text2.setText("国之精粹 世代传承");
                    img.setImageResource(R.mipmap.iv_gyys_img);
                    convertView.setOnClickListener(v -> {
                        // The fourth cell opens a fixed web address in an external viewer, started
                        // through the enclosing fragment.
                        Uri uri = Uri.parse("http://shop.example");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getOuter().startActivity(intent);
                    });
                    break;
            }

            return convertView;
        }

        /**
         * Returns the enclosing fragment, so the view intent in case 3 starts from the fragment
         * rather than from the adapter's context.
         */
        private HomeItemShop11Fragment getOuter() {
            return HomeItemShop11Fragment.this;
        }
    }

}
