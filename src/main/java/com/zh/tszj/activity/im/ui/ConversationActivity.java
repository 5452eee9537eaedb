/*
 * Screen for a private chat whose target id and title arrive as query parameters of the launching
 * intent's data URI. It shows the title in the header and closes when the back image is tapped.
 */
package com.zh.tszj.activity.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zh.tszj.R;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;

import io.rong.imlib.model.Conversation;

public class ConversationActivity  extends FragmentActivity implements View.OnClickListener {

    private Conversation.ConversationType mConversationType;
    private String mTargetId;

    TextView txt_title;
    ImageView img_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        txt_title=this.findViewById(R.id.txt_title);
        StatusBarUtil.setStatusBarMode(this,true,R.color.color16);
        // txt_title must be found before this call, because initIntent writes the title into it.
        if (getIntent() != null){
            initIntent(getIntent());
        }
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(v -> finish());

    }

    /**
     * For a data URI ending in ?targetId=42&title=Chat, mTargetId becomes "42" and the header
     * shows Chat. The conversation type is always PRIVATE, whatever the URI holds.
     */
    private void initIntent(Intent intent) {
        mTargetId = intent.getData().getQueryParameter("targetId");
        String title = intent.getData().getQueryParameter("title");
        txt_title.setText(title);
        mConversationType = Conversation.ConversationType.PRIVATE;
    }

    @Override
    public void onClick(View v) {

    }
}
