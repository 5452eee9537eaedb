package com.zh.tszj.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.baselib.log.ULog;
import com.android.baselib.util.UToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Shares to a WeChat chat through the WeChat OpenSDK. Callers fill the public fields and then call
 * one of the share methods. Without WeChat on the device it only shows a toast.
 */
public class WXShareUtils {
    private static final String APP_ID = "YOUR_WX_APP_ID";
    private static final int THUMB_SIZE = 120;

    public String title;
    public String description;
    public String shareIcon;//图片地址, may be ""
    public String webpageUrl;
    public String userName;//小程序原始id
    public String path;//小程序页面

    private IWXAPI api;

    public WXShareUtils(Activity activity) {
        api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
    }

    /**
     * Shares webpageUrl as a web page.
     */
    public void WXshare() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        send("webpage", msg);
    }

    /**
     * Shares the mini program page userName/path; older WeChat versions open webpageUrl instead.
     */
    public void WXshareWithMiniApp() {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = webpageUrl;
        miniProgram.userName = userName;
        miniProgram.path = path;
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        WXMediaMessage msg = new WXMediaMessage(miniProgram);
        msg.title = title;
        msg.description = description;
        send("miniProgram", msg);
    }

    /**
     * Shares a 313 goods page (webpageUrl, which already carries the goods id and the invite
     * code) with its price in yuan as the description.
     */
    public void WXshare313(String price, String id, String invite_code) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = "￥" + price;
        send("goods" + id, msg);
    }

    /**
     * Loads shareIcon as the thumbnail off the main thread, then hands the message to WeChat.
     */
    private void send(String type, WXMediaMessage msg) {
        if (!api.isWXAppInstalled()) {
            UToastUtil.showToastShort("您还未安装微信客户端");
            return;
        }
        api.registerApp(APP_ID);
        new Thread(() -> {
            if (!TextUtils.isEmpty(shareIcon)) {
                try (InputStream in = new URL(shareIcon).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
                    }
                } catch (Exception e) {
                    ULog.e("share icon not loaded: " + shareIcon, e);
                }
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = type + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }).start();
    }
}
