package com.zh.tszj.activity.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.android.baselib.net2.HttpClient;
import com.zh.tszj.api.API;

import okhttp3.ResponseBody;
import retrofit2.Call;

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
    protected Call<ResponseBody> shops() {
        return HttpClient.getApi(API.class).ultimateShops(curr, limit);
    }
}
