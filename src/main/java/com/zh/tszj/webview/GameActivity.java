/*
 * Hosts a web game in an AgentWeb view loaded from the gameUrl intent extra, and exposes itself to
 * page script under the name android. Script calls can close the screen, jump to app tabs, share
 * via WeChat, start login, or pick one gallery image. A picked image is uploaded, and the server
 * reply is handed back to the page through its addFile function. Results of image picking (request
 * 200) and login (request 101) come back through onActivityResult. Upload completion ends the
 * loading state through handler message 1.
 */
package com.zh.tszj.webview;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.android.baselib.net2.HttpClient;
import com.android.baselib.scaner.tools.RxBarTool;
import com.android.baselib.util.UButtonUtil;
import com.android.baselib.util.UToastUtil;
import com.just.agentweb.AgentWeb;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zh.tszj.R;
import com.zh.tszj.activity.MainActivity;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.debate.DebateList1Activity;
import com.zh.tszj.activity.forum.bean.ImgBean;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.wxapi.WXShareUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class GameActivity extends BaseActivity {

    /**
     * Address from the launching intent, loaded once in initView.
     */
    private String      url = "";

    /**
     * 播放窗口
     */
    private LinearLayout    layout;

    /**
     * 游戏网址管理
     */
    AgentWeb        mAgentWeb;

    /**
     * Built with this activity so the client can reach mAgentWeb, the intent and the loading
     * calls.
     */
    private WebViewClient   mWebViewClient = new GameWebViewClient(this);

    WXShareUtils    shareUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBarTool.StatusBarLightMode(this);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // A missing extra leaves url null, and that value goes straight to go.
        url = getIntent().getStringExtra("gameUrl");

        shareUtils = new WXShareUtils(this);
        mAgentWeb = AgentWeb.with(this)
                //传入AgentWeb 的父控件，必须。
                .setAgentWebParent(layout,  new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(new WebChromeClient())
                .setWebViewClient(mWebViewClient)//设置 WebViewClient
                .createAgentWeb()
                .ready()
                .go(url);
        // Registering this activity as android is what makes the @JavascriptInterface methods
        // below callable from page script.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android",  this);
        mAgentWeb.getAgentWebSettings().getWebSettings().setJavaScriptEnabled(true);
        //不使用缓存,只从网络获取数据.
        mAgentWeb.getAgentWebSettings().getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebView webView = mAgentWeb.getWebCreator().getWebView();
        //https 页面不加载 http 资源，免得注入的脚本拿到 android 接口和 token
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //设置DOM 存储
        webView.getSettings().setDomStorageEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards the case where mAgentWeb was never created.
        if(mAgentWeb != null) mAgentWeb.destroy();
    }

    @Override
    protected void back() {
        // Back first walks the web history; the activity's own back runs only when there is no
        // page to return to.
        if (!mAgentWeb.back()) super.back();
    }

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_game;
    }

    @JavascriptInterface
    public void  backAction(){
        finish();
    }

    @JavascriptInterface
    public void upImg(){
        // Opens the gallery for exactly one image, without camera or cropping and with
        // compression; the choice returns to onActivityResult with request code 200.
        PictureSelector.create(this) //构造 PictureSelector
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)//最大图片选择数量
                .minSelectNum(1)//最小选择数量
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)// 是否可预览图片
                .isCamera(false)// 是否显示拍照按钮
                .imageFormat(".png")// 拍照保存图片格式后缀,默认jpeg
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩 true or false
                .withAspectRatio(3,2)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .synOrAsy(true)//同步或异步 true or false
                .scaleEnabled(true)// 裁剪是否可放大缩小图片
                .isDragFrame(false)
                .forResult(200);//结果回调onActivityResult code
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 110 closes this screen whatever the request was, before any other handling.
        if (resultCode == 110) {
            finish();
            return;
        }

        if (200 == requestCode) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList == null || selectList.size() < 1) return;
            if (selectList.size() > 0) {
                for (LocalMedia localMedia : selectList) {
                    ImgBean entity = new ImgBean();
                    // Uploads the compressed file path, one upload per selected item.
                    entity.setPath(localMedia.getCompressPath());
                    UpImage(entity.getPath(), requestCode);
                }
            }else {
                UToastUtil.showToastShort("选择图片失败");
            }
        }
        else if (requestCode == 101) {
            // Request 101 is the login started by jumpLogin; relaunching with the same intent and
            // finishing makes the page load again, so onPageFinished sends the current token.
            startActivity(getIntent());
            finish();
        }
    }

    private void  UpImage(String  imagePath, int   requestCode){
        // Starts the loading state. Both callbacks end it by sending message 1, because OkHttp
        // runs them off the main thread and handleMessage makes the onEnd call.
        onStart("");
        Log.e("imagePath",  imagePath);
        HttpClient.upFile(imagePath, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onResult", "onResult: " + call);
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                mHandler.sendEmptyMessage(1);

                // The raw response text goes unchanged to the page's addFile function.
                String body = response.body().string();
                Log.e("onResult", "onResult: " + body);
                mAgentWeb.getJsAccessEntrace().quickCallJs("addFile", body);
            }
        });
    }

    @JavascriptInterface
    public void jumpAPP(int index){
        Intent intent = new Intent(this, MainActivity.class);
        switch (index){
            case 1:
                intent.putExtra("index", 0);
                startActivity(intent);
                finish();
                break;

            case 2:
                intent.putExtra("index", 1);
                startActivity(intent);
                finish();
                break;

            case 3:
                startTo(DebateList1Activity.class);
                finish();
                break;

            case 4:
                intent.putExtra("index", 3);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 跳转的分享页面
     */
    @JavascriptInterface
    public void gameShare(String title, String shareUrl){
        // Fills the shared WXShareUtils fields with a fixed description and no icon before sharing
        // the link the page supplied.
        shareUtils.title = title;
        shareUtils.description = "曰十三致力于打造传统文化交流第一平台";
        shareUtils.shareIcon = "";
        shareUtils.webpageUrl = shareUrl;

        shareUtils.WXshare();
    }

    @JavascriptInterface
    public void  jumpLogin(String  data){
        if (UButtonUtil.isFastClick()) return;
        // Request code 101 ties the login result to the relaunch branch in onActivityResult.
        startTo(LoginMain.class, 101, "return");
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Message 1 comes from the upload callbacks and ends the loading state.
        if (msg.what == 1) {
            onEnd("");
        }
    }
}
