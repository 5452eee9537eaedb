/*
 * Screen for publishing a debate post with a title, body, cover image and start and end times.
 * initView wires the navigation bar's right button to addDiscuss and the image and date fields to
 * clickListener, and builds two date pickers whose listeners store the chosen times. Picking a
 * photo returns through onActivityResult, which shows the bitmap and starts UpImage; a successful
 * upload stores the server URL in imgUrl. addDiscuss refuses to post until imgUrl, title and
 * content are filled, then sends them with the times and the cached token and closes the screen on
 * success.
 */
package com.zh.tszj.activity.debate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.net2.ResultBean;
import com.android.baselib.net2.ResultDataCallback;
import com.android.baselib.util.UStringUtil;
import com.android.baselib.util.UTimeUtil;
import com.android.baselib.util.UToastUtil;
import com.android.baselib.view.UNavigationBar;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.config.CacheData;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 发布交锋
 */
public class AddDebateActivity extends BaseActivity {

    UNavigationBar uNavigationBar;//标题栏

    EditText ed_content;
    EditText ed_title;
    EditText ed_viewpoint1;
    EditText ed_viewpoint2;

    ImageView img_add;
    TextView txt_start;
    TextView txt_end;

    private TimePickerView start, end;
    //开始时间
    private String startTime = "";
    //结束时间
    private String endTime = "";
    /**
     * Empty until an upload succeeds; addDiscuss treats an empty value as no photo chosen.
     */
    String imgUrl = "";

    Bitmap bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        uNavigationBar.setTitle("");
        uNavigationBar.setBack(this);
        uNavigationBar.setRightText("发布");
        uNavigationBar.setRightTextOnClick(v -> addDiscuss());

        img_add.setOnClickListener(clickListener);
        txt_start.setOnClickListener(clickListener);
        txt_end.setOnClickListener(clickListener);
        //时间选择器
        start = new TimePickerBuilder(this, startListener).build();
        end = new TimePickerBuilder(this, endListener).build();
    }

    /**
     * Routes clicks by view id: the image opens the gallery and each date label shows its own
     * picker.
     */
    private View.OnClickListener clickListener = v -> {

        int id = v.getId();
        if (id == R.id.img_add) {
            selectPhoto();
        } else if (id == R.id.txt_end) {
            end.show();
        } else if (id == R.id.txt_start) {
            start.show();
        }
    };

    private OnTimeSelectListener startListener = (date, v) -> {
        // The full yyyy-MM-dd HH:mm:ss timestamp is what gets sent, while the label shows only the
        // yyyy-MM-dd part; if no date is picked, the empty string is sent.
        startTime = UTimeUtil.dateToStr(date, "yyyy-MM-dd HH:mm:ss");
        txt_start.setText(UTimeUtil.dateToStr(date, "yyyy-MM-dd"));
    };


    private OnTimeSelectListener endListener = (date, v) -> {
        endTime = UTimeUtil.dateToStr(date, "yyyy-MM-dd HH:mm:ss");
        txt_end.setText(UTimeUtil.dateToStr(date, "yyyy-MM-dd"));
    };

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_add_debate;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplies the picked bitmap only once an upload URL exists, for example when the user
        // comes back to the screen after an upload.
        if (!UStringUtil.isEmpty(imgUrl) && bitmap != null) {
            img_add.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns here without changing the current image.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 图片选择的请求码
            case PictureConfig.CHOOSE_REQUEST:
                try {
                    List<LocalMedia> obtainMultipleResult = PictureSelector.obtainMultipleResult(data);
                    if (obtainMultipleResult == null || obtainMultipleResult.size() < 1) {
                        break;
                    }
                    // A null img_add gets a failure toast instead of reaching the image calls
                    // below.
                    if (obtainMultipleResult.size() <= 0 || this.img_add == null) {
                        UToastUtil.showToastShort("选择图片失败");
                        break;
                    }
                    //更新图片
                    String imagePath = obtainMultipleResult.get(0).getCompressPath();
                    Log.e(TAG, "onActivityResult: imagePath = " + imagePath + "  " + obtainMultipleResult.get(0).getCompressPath());
                    bitmap = BitmapFactory.decodeFile(imagePath);
                    img_add.setImageBitmap(bitmap);
                    UpImage(imagePath, img_add);
                } catch (Exception e) {
                    // Any failure in reading the result or decoding the file is only logged,
                    // leaving the screen as it was.
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * 选择图片
     */
    private void selectPhoto() {
        // Single-image gallery pick with no camera button, plus cropping and compression; the
        // result comes back to onActivityResult under PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 单选
                .previewImage(true)// 是否可预览图片
                .isCamera(false)// 是否显示拍照按钮
                .imageFormat(".png")// 拍照保存图片格式后缀,默认jpeg
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)//压缩级别
                .compress(true)  // 是否压缩
                .withAspectRatio(1, 1)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(false)
                .showCropGrid(false)
                .minimumCompressSize(200) // 小于200kb的图片不压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .scaleEnabled(true)// 是否可裁剪
                .isDragFrame(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    private void UpImage(String imagePath, ImageView imageView) {
        // Starts the busy state with onStart(""); handleMessage ends it with onEnd("") when the
        // upload sends message 1 or 2.
        onStart("");
        Log.e("imagePath", imagePath);
        HttpClient.upFile(imagePath, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onResult", "onResult: " + call);
                mHandler.sendEmptyMessage(1);
                UToastUtil.showToastShort("图片上传失败，请重新选择图片");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp body can be read only once, so result is kept for both the check and
                // the parse.
                String result = response.body().string();
                Log.e("onResult", "onResult: " + result);
                // The response text must contain "imgPath" before its "imgUrl" field is read;
                // otherwise the method sends message 1 and stops, leaving imgUrl unchanged.
                if (!result.contains("imgPath")) {
                    mHandler.sendEmptyMessage(1);
                    return;
                }
                imgUrl = JSON.parseObject(result).getString("imgUrl");
                if (TextUtils.isEmpty(imgUrl)) {
                    mHandler.sendEmptyMessage(1);
                    return;
                }
                mHandler.sendEmptyMessage(2);
                imageView.setTag(imgUrl);
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first gap: photo, then title, then content, each
     * with its own toast. Title and content are trimmed, so input of only spaces counts as empty.
     */
    private void addDiscuss() {
        String title = ed_title.getText().toString().trim();
        String content = ed_content.getText().toString().trim();
        if (UStringUtil.isEmpty(imgUrl)) {
            UToastUtil.showToastShort("选择照片");
            return;
        }
        if (UStringUtil.isEmpty(title)) {
            UToastUtil.showToastShort("请输入标题");
            return;
        }
        if (UStringUtil.isEmpty(content)) {
            UToastUtil.showToastShort("请输入内容");
            return;
        }
        // Arguments go in the API's order: content, end time, image URL, start time, title, then
        // the cached login token.
        HttpClient.enqueue(HttpClient.getApi(ForumAPI.class).addDiscuss_new(content, endTime, imgUrl, startTime, title, CacheData.getToken()), new ResultDataCallback(this, true) {
            @Override
            public void onResult(ResultBean result, String msg) {
                AddDebateActivity.this.onEnd("");
                // state 1 means success and closes the screen; any other state shows the server's
                // message.
                if (result.state == 1) {
                    UToastUtil.showToastShort("发布成功");
                    AddDebateActivity.this.finish();
                } else {
                    UToastUtil.showToastShort(result.msg);
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                AddDebateActivity.this.onEnd("");
                UToastUtil.showToastShort(msg);
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what is ignored, so messages 1 and 2 from UpImage both just end the busy state.
        super.handleMessage(msg);
        onEnd("");
    }

}
