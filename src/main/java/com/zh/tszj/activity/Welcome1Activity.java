/*
 * Startup screen that opens the local database and queues five network requests. Their successful
 * results refresh cached tables for goods categories, index shops, carousel adverts, other adverts
 * and notices. After a fixed delay it moves on to MainActivity or GuideActivity, depending on
 * CacheConfig.isFirst(). The requests run asynchronously and the delayed message does not wait for
 * them, so navigation can happen before some responses arrive. Each success callback writes
 * through the shared DatabaseUtils helper, which initView opens first.
 */
package com.zh.tszj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.shop.model.GoodsClass;
import com.zh.tszj.activity.shop.model.HomeStoreBean;
import com.zh.tszj.api.API;
import com.zh.tszj.bean.Advert1Bean;
import com.zh.tszj.bean.AdvertBean;
import com.zh.tszj.bean.NoticeBean;
import com.zh.tszj.config.CacheConfig;
import com.zh.tszj.db.DatabaseUtils;

import java.util.List;

public class Welcome1Activity extends BaseActivity {

    private ImageView iv_welcome;

    @Override
    public void onStart(String from) {
        super.onStart(from);
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.act_welcome1;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // Opened before any request is queued because every success callback reads
        // DatabaseUtils.getHelper().
        DatabaseUtils.initHelper(this,"data.db");

        // The five fetches are independent; this order only sets the order they are queued, not
        // the order their responses arrive or get saved.
        goodsCatsData();
        carouselData();
        noticeData();
        indexShops();
        advertiseData();
        // Called last, so the delay is counted from after all requests have been queued.
        handerMsg();
    }

    private void handerMsg(){
        // Posts message 1 after 1700 ms; handleMessage reacts to any message without checking its
        // what value.
        mHandler.sendEmptyMessageDelayed(1,1700);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // When isFirst() is true this opens MainActivity, otherwise GuideActivity; either way this
        // screen finishes, so Back does not return to it.
        if(CacheConfig.isFirst()){
            toMain();
        }else {
            toGuide();
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Requests the category list with argument "-1"; on state 1 the results are saved without
     * first dropping the table, unlike the other four fetches.
     */
    protected void goodsCatsData(){
        HttpClient.enqueue(HttpClient.getApi(API.class).goodsCatsData("-1")
                , new ResultDataCallback(this,false){
                    @Override
                    public void onResult(ResultBean resultBean, String from) {
                        if(resultBean.state == 1){
                            List<GoodsClass> data = resultBean.getListData(GoodsClass.class);
                            // Inserted at index 0 so the id -1 entry comes before every server
                            // category in the saved list.
                            data.add(0,new GoodsClass(-1,"推荐",1));
                            DatabaseUtils.getHelper().saveAll(data,false);
                        }
                    }

                    // Only defers to ResultDataCallback; a failed request leaves the cached table
                    // as it was.
                    @Override
                    public void onFail(String message) {
                        super.onFail(message);
                    }
                });
    }
    protected void indexShops(){
        HttpClient.enqueue(HttpClient.getApi(API.class).indexShops()
                , new ResultDataCallback(this,false){
                    @Override
                    public void onResult(ResultBean resultBean, String from) {
                        if(resultBean.state == 1){
                            List<HomeStoreBean> data = resultBean.getListData(HomeStoreBean.class);
                            if(data!=null){
                                // Dropping the table before saveAll replaces the cached shops as a
                                // whole; when state is not 1 or the list is null nothing is
                                // touched, so the previous rows remain.
                                DatabaseUtils.getHelper().dropTable(HomeStoreBean.class);
                                DatabaseUtils.getHelper().saveAll(data);
                            }
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        super.onFail(message);
                    }
                });
    }
    protected void carouselData(){
        HttpClient.enqueue(HttpClient.getApi(API.class).carouselData("-1")
                , new ResultDataCallback(this,false){
                    @Override
                    public void onResult(ResultBean resultBean, String from) {
                        if(resultBean.state == 1){
                            List<AdvertBean> data = resultBean.getListData(AdvertBean.class);
                            if(data!=null){
                                // Same replace-on-success rule as indexShops, applied to carousel
                                // adverts requested with "-1".
                                DatabaseUtils.getHelper().dropTable(AdvertBean.class);
                                DatabaseUtils.getHelper().saveAll(data);
                            }
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        super.onFail(message);
                    }
                });
    }
    protected void advertiseData(){
        HttpClient.enqueue(HttpClient.getApi(API.class).advertiseData("1")
                , new ResultDataCallback(this,false){
                    @Override
                    public void onResult(ResultBean resultBean, String from) {
                        if(resultBean.state == 1){
                            List<Advert1Bean> data = resultBean.getListData(Advert1Bean.class);
                            if(data!=null){
                                // Same replace-on-success rule, applied to Advert1Bean rows
                                // requested with "1".
                                DatabaseUtils.getHelper().dropTable(Advert1Bean.class);
                                DatabaseUtils.getHelper().saveAll(data);
                            }
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        super.onFail(message);
                    }
                });
    }
    protected void noticeData(){
        HttpClient.enqueue(HttpClient.getApi(API.class).noticeData()
                , new ResultDataCallback(this,false){
                    @Override
                    public void onResult(ResultBean resultBean, String from) {
                        if(resultBean.state == 1){
                            List<NoticeBean> data = resultBean.getListData(NoticeBean.class);
                            if(data!=null){
                                // Same replace-on-success rule, applied to notices.
                                DatabaseUtils.getHelper().dropTable(NoticeBean.class);
                                DatabaseUtils.getHelper().saveAll(data);
                            }
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        super.onFail(message);
                    }
                });
    }

    private void toLogin(){
        startActivity(new Intent(activity, LoginMain.class));
        finish();
    }

    private void toMain(){
        startActivity(new Intent(activity, MainActivity.class));
        finish();
    }

    private void toGuide(){
        startActivity(new Intent(activity, GuideActivity.class));
        finish();
    }

}
