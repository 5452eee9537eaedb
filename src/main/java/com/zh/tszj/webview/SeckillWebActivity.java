package com.zh.tszj.webview;

import android.os.Bundle;

/**
 * The page of a flash-sale or limited-time goods (extra "id"; "type" tells which sale): its
 * goods page.
 */
public class SeckillWebActivity extends ShopWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(ID, getIntent().getStringExtra("id"));
        super.onCreate(savedInstanceState);
    }
}
