/*
 * Lets the user write a titled rich-text post and publish it as one of three kinds, chosen by the
 * "type" intent extra. Gallery picks come back through onActivityResult and are uploaded by
 * UpImage. The upload reply goes through mHandler to handleMessage, which either inserts the image
 * into the editor or stores it as the cover. The picker's request code (5 or 6) is carried through
 * unchanged as the message's what. A category chosen in SelectNewClassActivity returns with result
 * code 200. Publishing then reads the title, the editor HTML, backgroundUrl and selectClass that
 * these steps leave behind.
 */
package com.zh.tszj.activity.news;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.baselib.image.UImage;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.scaner.tools.RxBarTool;
import com.android.baselib.util.UStringUtil;
import com.android.baselib.util.UToastUtil;
import com.hz.android.keyboardlayout.KeyboardLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.match.bean.WorksBean;
import com.zh.tszj.activity.news.model.NewClassBean;
import com.zh.tszj.api.API;
import com.zh.tszj.config.CacheData;

import java.io.IOException;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PublishWordsAndImgsActivity extends BaseActivity {
    EditText ed_title;
    RichEditor editor;
    TextView action_insert_image;

    ImageView img_add;
    TextView txt_publish, txt_cancel, txt_add_fenlei, txt_class;
    LinearLayout ll_editor;
    KeyboardLayout kbl;
    /**
     * URL of the uploaded cover, taken from the reply's imgUrl. It stays empty until a cover
     * upload succeeds. Type 3 refuses to publish while it is empty; types 1 and 2 send it as it
     * is.
     */
    String backgroundUrl = "";
    /**
     * Publish mode from the launching intent. 1 posts news and needs a category, 2 posts custom
     * text, and 3 posts an entry for the activity named by the "activityId" extra. With any other
     * value the publish button does nothing.
     */
    int type = 1;
    /**
     * Category returned by SelectNewClassActivity. Only publishNews requires it, and only type 1
     * shows the button that opens that screen.
     */
    NewClassBean selectClass = null;

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_publish_words_and_imgs;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBarTool.StatusBarLightMode(this);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // When the extra is missing, the mode falls back to 1 (news).
        type = getIntent().getIntExtra("type", 1);
        editor.setEditorFontSize(13);
        editor.setEditorFontColor(Color.BLACK);
        editor.setPadding(10, 10, 10, 10);
        editor.setPlaceholder("输入你想发表的内容···");
        editor.loadCSS("https://assets.example/m-file/android_edit.css");
        initEditBut();
        // Only news mode shows the category button, matching publishNews being the only path that
        // checks selectClass.
        if (type == 1) {
            txt_add_fenlei.setVisibility(View.VISIBLE);
        }
        // The cover button is hidden while the soft keyboard is open and shown again when it
        // closes.
        kbl.setKeyboardLayoutListener(new KeyboardLayout.KeyboardLayoutListener() {
            @Override
            public void onKeyboardStateChanged(boolean isActive, int keyboardHeight) {
                if (isActive) {
                    img_add.setVisibility(View.GONE);
                } else {
                    img_add.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initEvent(@Nullable Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // A tap anywhere on the editor view moves focus into its editable area.
        editor.setOnClickListener(v -> editor.focusEditor());
        action_insert_image.setOnClickListener(this);
        txt_cancel.setOnClickListener(this);
        txt_publish.setOnClickListener(this);
        txt_add_fenlei.setOnClickListener(this);
        img_add.setOnClickListener(this);
    }

    /**
     * Wires the formatting toolbar. Each button forwards one command to the RichEditor, which
     * applies it at the current cursor or selection.
     */
    private void initEditBut() {
        findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.undo();
            }
        });

        findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.redo();
            }
        });

        findViewById(R.id.action_indent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setIndent();
            }
        });

        findViewById(R.id.action_align_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setAlignLeft();
            }
        });

        findViewById(R.id.action_align_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setAlignCenter();
            }
        });
        findViewById(R.id.action_align_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setAlignRight();
            }
        });

        findViewById(R.id.action_insert_numbers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setNumbers();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_insert_image://编辑器中插入图片
                // Request code 5 reaches handleMessage as what 5, so the uploaded image is
                // inserted into the editor.
                selectPhoto(5);
                break;
            case R.id.img_add://选择封面图片
                // Request code 6 reaches handleMessage as what 6, so the upload becomes the cover
                // and sets backgroundUrl.
                selectPhoto(6);
                break;
            case R.id.txt_add_fenlei://添加分类
                // onActivityResult recognises the chosen class by the result code 200 that
                // SelectNewClassActivity sets, not by this request code.
                startTo(SelectNewClassActivity.class, 200);
                break;
            case R.id.txt_cancel://取消
                finish();
                break;
            case R.id.txt_publish://发布
                if (type == 1) {
                    publishNews();
                } else if (type == 2) {
                    addCustomText();
                } else if (type == 3) {
                    String activityId = getIntent().getStringExtra("activityId");
                    publishActivityProduct(activityId);
                }
                break;
        }
    }

    /**
     * 发布活动作品
     */
    private void publishActivityProduct(String activityId) {
        // Checks the title, then the HTML, then the cover. The first one missing shows a toast and
        // returns before any request is sent.
        String title = ed_title.getText().toString().trim(),
                html = editor.getHtml();
        if (UStringUtil.isEmpty(title)) {
            UToastUtil.showToastShort("请填写标题");
            return;
        }
        if (UStringUtil.isEmpty(html)) {
            UToastUtil.showToastShort("请填写内容");
            return;
        }
        if (UStringUtil.isEmpty(backgroundUrl)) {
            UToastUtil.showToastShort("请选择封面图片");
            return;
        }
        HttpClient.enqueue(HttpClient.getApi(API.class)
                        .publishActivityProduct(CacheData.getToken(), activityId, 1, title, html, backgroundUrl, ""),
                new ResultDataCallback(this, false) {
                    @Override
                    public void onResult(ResultBean result, String resultJson) {
                        // On success, the returned WorksBean is broadcast so that listening
                        // screens can add it before this one closes. State 101 opens login with
                        // action "return" and leaves this screen open.
                        if (result.state == 1) {
                            UToastUtil.showToastShort("发布成功");
                            WorksBean worksBean = result.getObjData(WorksBean.class);
                            sendBroadcastForActivity(worksBean);
                            finish();
                        } else if (result.state == 101) {
                            Intent intent = new Intent(PublishWordsAndImgsActivity.this, LoginMain.class);
                            intent.setAction("return");
                            startActivity(intent);
                        } else {
                            UToastUtil.showToastShort(result.msg);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    /**
     * Sends an in-process local broadcast with action RefreshActivityData carrying the new entry.
     * Only receivers registered in this app for that action get it.
     */
    public void sendBroadcastForActivity(WorksBean worksBean) {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
        Intent intent = new Intent();
        intent.putExtra("worksBean", worksBean);
        intent.setAction("RefreshActivityData");
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 发布图文
     */
    private void addCustomText() {
        // Same title and content checks as the other modes, with no cover check, so an empty
        // backgroundUrl is sent when no cover was chosen.
        String title = ed_title.getText().toString().trim(),
                html = editor.getHtml();
        if (UStringUtil.isEmpty(title)) {
            UToastUtil.showToastShort("请填写标题");
            return;
        }
        if (UStringUtil.isEmpty(html)) {
            UToastUtil.showToastShort("请填写内容");
            return;
        }
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).addCustomText(html, backgroundUrl, title, CacheData.getToken()),
                new ResultDataCallback(this, false) {
                    @Override
                    public void onResult(ResultBean result, String resultJson) {
                        // Success broadcasts RefreshForumData with no payload, then closes.
                        if (result.state == 1) {
                            UToastUtil.showToastShort("发布成功");
                            sendBroadcastForForum();
                            finish();
                        } else if (result.state == 101) {
                            Intent intent = new Intent(PublishWordsAndImgsActivity.this, LoginMain.class);
                            startActivity(intent);
                        } else {
                            UToastUtil.showToastShort(result.msg);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    //发送广播
    public void sendBroadcastForForum() {
        // Carries only the action, so receivers must reload forum data themselves.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
        Intent intent = new Intent();
        intent.setAction("RefreshForumData");
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 发布新闻
     */
    private void publishNews() {
        // News additionally requires a category; the cover stays optional.
        String title = ed_title.getText().toString().trim(),
                html = editor.getHtml();
        if (UStringUtil.isEmpty(title)) {
            UToastUtil.showToastShort("请填写标题");
            return;
        }
        if (UStringUtil.isEmpty(html)) {
            UToastUtil.showToastShort("请填写内容");
            return;
        }
        if (selectClass == null) {
            UToastUtil.showToastShort("请选择分类");
            return;
        }
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).addNews(selectClass.id, html, 1, backgroundUrl, title, CacheData.getToken()),
                new ResultDataCallback(this, false) {
                    @Override
                    public void onResult(ResultBean result, String resultJson) {
                        // Unlike the other two modes, news success closes without sending a
                        // broadcast.
                        if (result.state == 1) {
                            UToastUtil.showToastShort("发布成功");
                            finish();
                        } else if (result.state == 101) {
                            Intent intent = new Intent(PublishWordsAndImgsActivity.this, LoginMain.class);
                            startActivity(intent);
                        } else {
                            UToastUtil.showToastShort(result.msg);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
    }

    /**
     * 选择图片
     */
    private void selectPhoto(int code) {
        // Opens a single-image gallery picker with compression on and no camera. The pick comes
        // back to onActivityResult under this code, which later becomes the upload message's what.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(false)
                .imageFormat(PictureMimeType.PNG)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .compress(true)
                .withAspectRatio(1, 1)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(false)
                .showCropGrid(false)
                .minimumCompressSize(100)
                .synOrAsy(true)
                .scaleEnabled(true)
                .isDragFrame(false)
                .forResult(code);
    }

    /**
     * 上传图片
     *
     * @param what      5：插入图片，6：封面图片
     */
    private void UpImage(final String imagePath, final int what) {
        // Every message this upload produces, success or failure, reaches handleMessage, which
        // calls onEnd first.
        onStart("");
        Log.e("imagePath", imagePath);
        // The callback never touches views. It hands results to mHandler, and a failure sends
        // empty message 1, whose null obj makes handleMessage stop right after onEnd.
        HttpClient.upFile(imagePath, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onResult", "onResult: " + call);
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once. A reply with no "imgPath" key, or with an empty imgPath,
                // is treated as a failure.
                String result = response.body().string();
                Log.e("onResult", "onResult: " + result);
                if (!result.contains("imgPath")) {
                    mHandler.sendEmptyMessage(1);
                    return;
                }
                String imgPath = JSON.parseObject(result).getString("imgPath");
                if (TextUtils.isEmpty(imgPath)) {
                    mHandler.sendEmptyMessage(1);
                    return;
                }
                Message msg = new Message();
                msg.what = what;
                // The whole JSON reply is passed on so that handleMessage can read both imgPath
                // and imgUrl.
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 选择分类及选择图片回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Exceptions from a missing or unexpected data intent are caught and printed, so a bad
        // result leaves the screen unchanged.
        try {
            // SelectNewClassActivity finishes with result code 200; every other result code is
            // handled as a picker result.
            if (resultCode == 200) {//选择分类
                selectClass = (NewClassBean) data.getSerializableExtra("selectClass");
                // A null class, which happens when that screen had no categories, hides the
                // category label.
                if (selectClass == null) {
                    txt_class.setVisibility(View.GONE);
                } else {
                    txt_class.setVisibility(View.VISIBLE);
                    txt_class.setText(selectClass.title);
                }
            } else {
                // 图片选择结果回调
                List<LocalMedia> selectList;
                selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList == null || selectList.size() < 1) {
                    return;
                }
                if (selectList.size() > 0) {
                    for (LocalMedia media : selectList) {
                        // Uploads the compressed file and reuses the request code as what. For
                        // example, a cover pick follows selectPhoto(6), then onActivityResult(6),
                        // then UpImage(path, 6), then handleMessage with what 6.
                        UpImage(media.getCompressPath(), requestCode);
                    }
                } else {
                    UToastUtil.showToastShort("选择图片失败");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Ends the progress state before checking the payload, so failures also clear it.
        onEnd("");
        if (msg.obj == null) {
            return;
        }
        // The editor and the cover preview both use imgPath, but the cover that gets published is
        // the reply's imgUrl.
        String imgPath = JSON.parseObject(msg.obj.toString()).getString("imgPath");
        String imgUrl = JSON.parseObject(msg.obj.toString()).getString("imgUrl");
        if (msg.what == 5) {//编辑器中插入图片
            editor.insertImage(imgPath, "");
            editor.focusEditor();
        } else if (msg.what == 6) {//封面图片
            backgroundUrl = imgUrl;
            UImage.getInstance().load(this, imgPath, img_add);
        }
    }
}
