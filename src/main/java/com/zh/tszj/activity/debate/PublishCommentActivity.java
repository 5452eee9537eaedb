package com.zh.tszj.activity.debate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UStringUtil;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UNavigationBar;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.ForumAPI;

import butterknife.BindView;

/**
 * 发表评论
 */
public class PublishCommentActivity extends BaseActivity {

    /**
     * Views are bound by ButterKnife and can be used only after that binding has run, as initView
     * does.
     */
    @BindView(R.id_2.uNavigationBar)
    UNavigationBar uNavigationBar;
    @BindView(R.id_2.ed_content)
    EditText ed_content;

    private String viewpoint = "";
    private String discuss_id = "";
    private String token = "";
    private boolean isZheng = false;//主张还是反驳，true主张，false反驳

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // getStringExtra returns null when an extra is absent, which replaces the "" defaults.
        // viewpoint is also sent with the post.
        viewpoint = getIntent().getStringExtra("title");
        discuss_id = getIntent().getStringExtra("discuss_id");
        token = getIntent().getStringExtra("token");
        // A missing isZheng extra means false, so the post goes out as a counterclaim.
        isZheng = getIntent().getBooleanExtra("isZheng", false);

        // The title changes only for a non-empty viewpoint; otherwise the layout's own title
        // stays.
        if (!UStringUtil.isEmpty(viewpoint)) {
            uNavigationBar.setTitle("已选“" + viewpoint + "”");
        }
        uNavigationBar.setBack(this);
        uNavigationBar.setRightText("发布");
        // isZheng picks the endpoint; both paths share the same validation and result handling.
        uNavigationBar.setRightTextOnClick(view -> {
            if (isZheng) {
                addClaim();
            } else {
                addCounterclaim();
            }
        });
    }

    /**
     * 主张
     */
    private void addClaim() {
        // trim() makes whitespace-only input count as empty, so nothing is sent.
        String content = ed_content.getText().toString().trim();
        if (UStringUtil.isEmpty(content)) {
            UToastUtil.showToastShort("请填写内容");
            return;
        }
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).addClaim(content, discuss_id, viewpoint, token),
                new ResultDataCallback(this, true) {
                    @Override
                    public void onResult(ResultBean resultBean, String json) {
                        // onEnd runs before the state check, so it happens for every delivered
                        // result.
                        PublishCommentActivity.this.onEnd("");

                        // Only state 1 closes the screen; any other state leaves the typed text in
                        // place with no message here.
                        if (resultBean.state == 1) {
                            UToastUtil.showToastShort("发表成功");
                            PublishCommentActivity.this.finish();
                        }
                    }

                    @Override
                    public void onFail(String result) {
                        // The failure text is shown after the base class has handled the failure.
                        super.onFail(result);
                        PublishCommentActivity.this.onEnd("");
                        UToastUtil.showToastShort(result);
                    }
                });
    }

    /**
     * 反驳
     */
    private void addCounterclaim() {
        String content = ed_content.getText().toString().trim();
        if (UStringUtil.isEmpty(content)) {
            UToastUtil.showToastShort("请填写内容");
            return;
        }
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).addCounterclaim(content, discuss_id, viewpoint, token),
                new ResultDataCallback(this, true) {
                    @Override
                    public void onResult(ResultBean resultBean, String json) {
                        PublishCommentActivity.this.onEnd("");
                        if (resultBean.state == 1) {
                            UToastUtil.showToastShort("发表成功");
                            PublishCommentActivity.this.finish();
                        }
                    }

                    @Override
                    public void onFail(String result) {
                        super.onFail(result);
                        PublishCommentActivity.this.onEnd("");
                        UToastUtil.showToastShort(result);
                    }
                });
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_publish_comment;
    }
}
