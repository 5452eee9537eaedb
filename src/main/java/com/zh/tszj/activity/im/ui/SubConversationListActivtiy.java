/*
 * Sub-conversation list screen whose onCreate only inflates its layout. Unlike the other two
 * screens, it attaches no status bar setup and no back handler.
 */
package com.zh.tszj.activity.im.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zh.tszj.R;

import io.rong.imlib.model.Conversation;

public class SubConversationListActivtiy extends FragmentActivity {

    Conversation.ConversationType conversationType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_conversation_list_activtiy);
    }
}
