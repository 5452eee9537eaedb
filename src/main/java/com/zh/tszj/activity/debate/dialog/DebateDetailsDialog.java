package com.zh.tszj.activity.debate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.baselib.image.UImage;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UStringUtil;
import com.zh.tszj.R;
import com.zh.tszj.activity.news.model.NewsCommentBean;
import com.zh.tszj.webview.PersonalHomepageActivity;

/**
 * 辩论详情弹窗显示完整内容
 */
public class DebateDetailsDialog extends Dialog {
    /**
     * Used to start activities. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which is not
     * added here.
     */
    Context context;

    NewsCommentBean commentBean;
    ImageView img_user;
    TextView txt_user; //用户名
    TextView txt_content;//用户评论内容
    TextView txt_cancel;//取消
    LinearLayout ll_cancel;


    /**
     * commentBean must not be null; its fields are read in onCreate, when the dialog is first
     * shown.
     */
    public DebateDetailsDialog(Context context, NewsCommentBean commentBean) {
        super(context, R.style.custom_dialog);
        this.context = context;
        this.commentBean = commentBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_debate_details);
        // initView must run after setContentView, or findViewById returns null.
        initView();
    }

    private void initView() {
        img_user = findViewById(R.id_2.img_user);
        txt_user = findViewById(R.id_2.txt_user);
        txt_content = findViewById(R.id_2.txt_content);
        txt_cancel = findViewById(R.id_2.txt_cancel);
        ll_cancel = findViewById(R.id_2.ll_cancel);
        // Only ll_cancel closes the dialog; txt_cancel is looked up but gets no listener.
        ll_cancel.setOnClickListener(clickListener);

        if (!UStringUtil.isEmpty(commentBean.user_avatar)) {
            UImage.getInstance().load(context, commentBean.user_avatar, img_user);
        }
        txt_user.setText(commentBean.user_name);
        txt_content.setText(commentBean.content);

        img_user.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both views and dispatches on their ids.
            switch (v.getId()) {
                case R.id_2.img_user:
                    if (UButtonUtil.isFastClick()) {
                        return;
                    }
                    Intent intent = new Intent(context, PersonalHomepageActivity.class);
                    intent.putExtra("userId", commentBean.user_id);
                    context.startActivity(intent);
                    break;
                case R.id_2.ll_cancel:
                    dismiss();
                    break;
            }
        }
    };


}
