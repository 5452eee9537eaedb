/*
 * Hosts the personal home web page in an AgentWeb view and acts as its native bridge. The activity
 * registers itself as the JavaScript object "android", so the page can call its annotated methods
 * to go back, share, pick a background image, open news, forum, debate, video or login screens,
 * and start a chat. When each page load finishes, the stored token and the target user id are
 * pushed into the page's getInfo function. Results go back to the page the same way: an uploaded
 * image's server reply is passed to upUserBgImg, and a video list returned with result code 201 is
 * passed to upVideoList. onStart opens the loading state and onEnd closes it, either directly or
 * through handler message 1 from the upload callbacks.
 */
package com.zh.tszj.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.baselib.log.ULog;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.util.UToastUtil;
import com.just.agentweb.AgentWeb;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zh.tszj.R;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.debate.Debate1Activity;
import com.zh.tszj.activity.debate.bean.DebateListItemBean;
import com.zh.tszj.activity.forum.activity.VideoPlayActivity;
import com.zh.tszj.activity.forum.activity.WebDetailsActivity;
import com.zh.tszj.activity.forum.bean.ForumItemBean;
import com.zh.tszj.activity.forum.bean.ImgBean;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.news.NewsDetailsActivity;
import com.zh.tszj.activity.news.NewsDetailsAllVideoActivity;
import com.zh.tszj.activity.news.NewsDetailsVideoActivity;
import com.zh.tszj.activity.news.model.NewsBean;
import com.zh.tszj.config.CacheConfig;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.wxapi.WXShareUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PersonalHomepageActivity extends BaseActivity {

    private LinearLayout layout;
    AgentWeb mAgentWeb;
    /**
     * Replaced in initView by the "userId" intent extra, then sent to the page along with the
     * token on each finished load.
     */
    String userId="";//用户id
    /**
     * Built once when the activity is created, from the configured web base URL plus the
     * personal_home path.
     */
    private String url  = CacheConfig.getUrl_web()+"personal_home";
    /**
     * Created in initView; sharePersonal fills its public fields before each share.
     */
    WXShareUtils shareUtils;

    @Override
    protected int onLayoutResID() {
        return R.layout.activity_personal_homepage;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        userId = getIntent().getStringExtra("userId");
        shareUtils = new WXShareUtils(this);
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(new WebChromeClient())
                .setWebViewClient(mWebViewClient)
                .createAgentWeb()
                .ready()
                .go(url);
        // Exposes this activity to page scripts as window.android; only methods annotated with
        // JavascriptInterface can be called from the page.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", this);
        // Every load skips the WebView cache, so the page is fetched fresh each time.
        mAgentWeb.getAgentWebSettings().getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        final WebView webView = mAgentWeb.getWebCreator().getWebView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            /**
             * 在android 5.0上 mixed content mode的默认值已经改变。
             * Android 5.0（API级别21）及更高的默认值设置为 MIXED_CONTENT_NEVER_ALLOW。
             */
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        /**
         * 开启DOM storage API 功能
         */
        webView.getSettings().setDomStorageEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAgentWeb stays null if initView never created it.
        if (mAgentWeb != null) {
            mAgentWeb.destroy();
        }
    }

    /**
     * 返回
     */
    @JavascriptInterface
    public void backAction(){
        finish();
    }

    /**
     * 微信分享
     */
    @JavascriptInterface
    public void sharePersonal(String[] objects){
        // Expects the id, nickname and avatar URL in that order; shorter arrays are logged and
        // ignored.
        if(objects.length < 3){
            ULog.e("参数有误"+objects.toString());
            return;
        }
        String id = objects[0];
        String nickName = objects[1];
        String headimg = objects[2];
        // The id goes into the share page query, so id 42 gives the base URL plus
        // "personal_home_share?id=42".
        String webpageUrl = String.format(CacheConfig.getUrl_web()+"personal_home_share?id=%s",id);
        shareUtils.title = "曰十三";
        shareUtils.description = "推荐《"+nickName+"》的主页";
        shareUtils.shareIcon = headimg;
        shareUtils.webpageUrl = webpageUrl;
        shareUtils.WXshare();
    }

    /**
     * 上传背景图
     */
    @JavascriptInterface
    public void upImg(){
        /**
         * 选择图片
         */
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 只选图片
                .maxSelectNum(1) // 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(3)// 每行显示个数 int
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(false)// 是否显示拍照按钮 true or false
                .imageFormat(".png")// 拍照保存图片格式后缀,默认jpeg
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .enableCrop(true)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .withAspectRatio(3, 2)// 裁剪宽高比，设置如果大于图片本身宽高则无效
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                .isDragFrame(false)
                .forResult(200);//结果回调onActivityResult code
    }

    /**
     * Opens a native detail screen for an item the page passes as JSON: type 1 is news, 2 a forum
     * post and 3 a debate, while any other type does nothing. JSON that parses to null also does
     * nothing.
     */
    @JavascriptInterface
    public void jumpDetail(int type,String detailJson){
        switch (type){
            //新闻
            case 1:
                NewsBean newsBean = JSON.parseObject(detailJson,NewsBean.class);
                if(newsBean!=null){
                    Intent newsIntent;
                    // show_type 6 selects the video news screen and every other value opens the
                    // article screen; both receive only the id.
                    if(newsBean.show_type==6){
                        newsIntent = new Intent(activity, NewsDetailsVideoActivity.class);
                    }else {
                        newsIntent = new Intent(activity, NewsDetailsActivity.class);
                    }
                    newsIntent.putExtra("ID",newsBean.id);
                    activity.startActivity(newsIntent);
                }
                break;
            //圈子
            case 2:
                ForumItemBean circleBean = JSON.parseObject(detailJson,ForumItemBean.class);
                if(circleBean!=null){
                    Intent intent = new Intent(context, WebDetailsActivity.class);
                    // The forum screen receives the whole parsed bean rather than just an id.
                    intent.putExtra("webItem",circleBean);
                    context.startActivity(intent);
                }
                break;
            case 3:
                DebateListItemBean debateListItemBean = JSON.parseObject(detailJson,DebateListItemBean.class);
                if(debateListItemBean!=null){
                    Intent debateIntent = new Intent(activity, Debate1Activity.class);
                    debateIntent.putExtra("debateId",debateListItemBean.getId());
                    activity.startActivity(debateIntent);
                }
                break;
        }
    }

    /**
     * Opens the full-screen video list at the given position. With three videos, index 3 fails the
     * index > size - 1 check and returns early. Request code 210 ties the result back to
     * onActivityResult, which sends the list to the page.
     */
    @JavascriptInterface
    public void videoPlay(int index,String videoListJson) {
        List<NewsBean> listNewsBean = JSON.parseArray(videoListJson,NewsBean.class);
        if (listNewsBean != null) {
            if(index>listNewsBean.size()-1)return;
            // The list is wrapped as the videoList of an otherwise empty NewsBean, the shape the
            // video screen reads from the "Bean" extra.
            NewsBean parent = new NewsBean();
            parent.videoList =listNewsBean;
            Intent intent = new Intent(activity, NewsDetailsAllVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("Bean", parent);
            bundle.putInt("Index", index);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent,210);
        }
    }

    /**
     * Plays one forum video, handing the parsed bean to the player under "videoItem".
     */
    @JavascriptInterface
    public void playCircleVideo(String circleJson){
        ForumItemBean circleBean = JSON.parseObject(circleJson,ForumItemBean.class);
        if(circleBean!=null) {
            Intent videoIntent = new Intent(context, VideoPlayActivity.class);
            videoIntent.putExtra("videoItem",circleBean);
            context.startActivity(videoIntent);
        }
    }

    /**
     * Opens the login screen for a result, using request code 1011.
     */
    @JavascriptInterface
    public void jumpLogin(String path){
        Intent intent = new Intent(activity, LoginMain.class);
        activity.startActivityForResult(intent, 1011);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,  @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 200 is the image picker started by upImg.
        if(requestCode == 200){
            List<LocalMedia> resultList = PictureSelector.obtainMultipleResult(data);
            if(resultList == null || resultList.size() < 1)return;
            if(resultList.size() > 0){
                for (LocalMedia entity: resultList ) {
                    ImgBean img = new ImgBean();
                    // Uses the compressed file path, because the picker was configured with
                    // compress(true).
                    img.setPath(entity.getCompressPath());
                    UpImage(img.getPath(),requestCode);
                }
            }else {
                UToastUtil.showToastShort("选择图片失败");
            }
        } else if (requestCode == 210) {
            // Only result code 201 carries a "videoList" extra back from the video screen; any
            // other result leaves the page unchanged.
            if (resultCode == 201) {
                List<NewsBean> list = (List<NewsBean>) data.getSerializableExtra("videoList");
                if(list==null)return;
                String listJson = JSONArray.toJSONString(list);
                // The list is serialized to a JSON array string before it is handed to the page's
                // upVideoList function.
                mAgentWeb.getJsAccessEntrace().quickCallJs("upVideoList",listJson);
            }
        }
    }

    /**
     * Opens the loading state and then uploads the file. Both callbacks send handler message 1, so
     * handleMessage closes the loading state whether the upload succeeds or fails.
     */
    private void UpImage(String imgPath,int requestCode) {
        onStart("");
        Log.e("imagePath", imgPath);
        HttpClient.upFile(imgPath, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onResult", "onResult: " + call);
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The loading state is closed before the body is read, so it is still closed if
                // reading the body throws.
                mHandler.sendEmptyMessage(1);
                String body = response.body().string();
                Log.e("onResult", "onResult: " + body);
                // The raw response body is passed unparsed to the page's upUserBgImg function.
                mAgentWeb.getJsAccessEntrace().quickCallJs("upUserBgImg",body);
            }
        });
    }

    /**
     * When the user is logged in, starts a private RongIM conversation using the given user id and
     * display name. Otherwise it opens login with request code 101 and the "return" argument.
     */
    @JavascriptInterface
    public void gotoService(String id, String name){
        if(CacheData.getIsLogin()){
            //会话界面
            RongIM.getInstance().startConversation(activity, Conversation.ConversationType.PRIVATE, id, name);
        }else {
            startTo(LoginMain.class, 101, "return");
        }
    }

    /**
     * Shows the loading state while each page loads and, once loading finishes, hands session data
     * to the page.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e(TAG, "onPageStarted: "+url );
            onStart("");
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e(TAG, "onPageFinished: "+url );
            onEnd("");
            // Runs after this callback returns and reads the WebView's current URL at that point.
            // Pages whose URL fails CacheConfig.isWebOrigin receive no token.
            view.post(() -> {
                if (!CacheConfig.isWebOrigin(view.getUrl())) return;
                String token = CacheData.getToken();
                mAgentWeb.getJsAccessEntrace().quickCallJs("getInfo",token,userId);
            });
        }
    };

    /**
     * Message 1 comes from the upload callbacks and closes the loading state.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            onEnd("");
        }
    }
}
