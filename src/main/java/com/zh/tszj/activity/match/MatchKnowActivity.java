/*
 * Shows the entry rules image for one contest type, taken from the "type" intent extra, which
 * defaults to 2. Types 2, 3 and 4 each select their own drawable. Any other value leaves
 * `img_know` showing whatever the layout gives it. The back image calls `back()`.
 */
package com.zh.tszj.activity.match;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.shop.utils.StatusBarUtil;

/**
 * 参赛须知
 */
public class MatchKnowActivity extends BaseActivity {

    ImageView img_back, img_know;
    int type = 2;//2是成语，3摄影，4文字

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_match_know;
    }

    @Override
    protected void initView(Bundle saveInstanceState) {
        super.initView(saveInstanceState);
        // Must be read before `setImgByType`, which switches on `type`.
        type = getIntent().getIntExtra("type", 2);

        setImgByType();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true, R.color.color17);
    }


    private void setImgByType() {
        switch (type) {
            case 2:
                img_know.setImageResource(R.drawable.ic_know_chengyu);
                break;
            case 3:
                img_know.setImageResource(R.drawable.ic_know_sheying);
                break;
            case 4:
                img_know.setImageResource(R.drawable.ic_know_wenzi);
                break;
        }

    }

    @Override
    protected void initEvent(Bundle saveInstanceState) {
        super.initEvent(saveInstanceState);
        img_back.setOnClickListener(v -> {
            back();
        });
    }


}
