package com.zh.tszj.activity.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.zh.tszj.activity.shop.model.ShopDetails;
import com.zh.tszj.api.API;

import java.util.List;

/**
 * Paged list of flagship shops (旗舰店), titled by the Intent action, as the new-shops list.
 */
public class ShopQJDActivity extends ShopNewActivity {

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        adapter.setQjd(true);
    }

    @Override
    protected void newShops(boolean isDialog) {
        HttpClient.enqueue(HttpClient.getApi(API.class).ultimateShops(curr, limit), new ResultDataCallback(this, isDialog) {
            @Override
            public void onResult(ResultBean serData, String msg) {
                if (serData.state == 1) {
                    List<ShopDetails> list = serData.getListData(ShopDetails.class);
                    if (curr == 1) {
                        adapter.clearData();
                    }
                    adapter.addAll(list);
                }
            }
        });
    }
}
