/*
 * Conversation list screen: it inflates its layout, applies the same StatusBarUtil setup as the
 * chat screen and closes when the back image is tapped.
 */
package com.zh.tszj.activity.im.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zh.tszj.R;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;

public class ConversationListActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_list);
        StatusBarUtil.setStatusBarMode(this,true,R.color.color16);
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
    }
}
