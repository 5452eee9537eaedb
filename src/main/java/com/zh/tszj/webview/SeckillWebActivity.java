package com.zh.tszj.webview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.config.CacheConfig;

/**
 * The page of a flash-sale (type 1) or limited-time goods: extras "id" (goods id) and "type".
 */
public class SeckillWebActivity extends BaseActivity {

    private LinearLayout layout;
    AgentWeb mAgentWeb;

    @Override
    protected int onLayoutResID() {
        return R.layout.act_me_walle;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        String id = getIntent().getStringExtra("id");
        String url = String.format(CacheConfig.getUrl_web() + "seckill?id=%s&type=%d", id, getIntent().getIntExtra("type", 0));
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(layout, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebChromeClient(new WebChromeClient())
                .createAgentWeb()
                .ready()
                .go(url);
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterface(mAgentWeb, this, id));
    }

    @Override
    protected void back() {
        if (!mAgentWeb.back()) {
            super.back();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAgentWeb != null) {
            mAgentWeb.destroy();
        }
    }
}
