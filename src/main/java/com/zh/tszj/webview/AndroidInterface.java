/*
 * Bridge object whose @JavascriptInterface methods let a web page close the hosting activity and
 * start WeChat shares. It can also open the login, cart, order, shop, product, list, debate and
 * customer-service screens. Share links are built from the item id given at construction. Most
 * entry points return early when UButtonUtil reports a fast repeat tap. The share methods fill the
 * public fields of one shared WXShareUtils and then trigger it, so fields set by one call and not
 * reset stay in place for the next.
 */
package com.zh.tszj.webview;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.android.baselib.util.UButtonUtil;
import com.just.agentweb.AgentWeb;
import com.zh.tszj.activity.base.BaseActivity;
import com.zh.tszj.activity.debate.Debate1Activity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.order.ConfirmOrderActivity;
import com.zh.tszj.activity.shop.GoodsCartActivity;
import com.zh.tszj.activity.shop.List311Activity;
import com.zh.tszj.activity.shop.ShopHomeActivity;
import com.zh.tszj.config.CacheConfig;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.wxapi.WXShareUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class AndroidInterface {
    BaseActivity activity;

    /**
     * Item id placed in the links built by both share methods and remembered as GoodsId after a
     * typed share.
     */
    String     id = "";
    /**
     * Holds the last format template; each share method overwrites it before formatting, and a
     * local of the same name holds the formatted result.
     */
    String shareUrl = "";

    WXShareUtils    shareUtils;

    public AndroidInterface(AgentWeb agent, BaseActivity activity, String id) {
        this.id = id;
        shareUtils = new WXShareUtils(activity);
        this.activity = activity;
    }

    @JavascriptInterface
    public void  backAction(String data){
        activity.finish();
    }

    /**
     * 分享功能
     * @param title     标题
     * @param shareIcon         图片，没有的话附上空串
     * @param price         多少钱
     * @param type       为 "2" 时走 WXshare313 分享
     */
    @JavascriptInterface
    public void  share(String title, String shareIcon, int price, String type){
        // Ignores taps that arrive too quickly after the previous one, as the other jump and share
        // entry points do.
        if (UButtonUtil.isFastClick()) return;
        String invite_code = CacheData.getUser().invite_code;

        // A user without an invite code gets an empty code parameter, since String.format would
        // otherwise write the text null.
        if (TextUtils.isEmpty(invite_code)) invite_code = "";
        shareUrl  = CacheConfig.getUrl_web() + "share?id=%s&code=%s";

        String shareUrl = String.format(this.shareUrl, id, invite_code);

        shareUtils.title = title;
        shareUtils.shareIcon = shareIcon;
        shareUtils.webpageUrl = shareUrl;

        // The price arrives in cents, so 1999 becomes 1999 / 100f = 19.99 and is passed as the
        // string "19.99"; any type other than "2" falls back to the plain share.
        if ("2".equals(type)) shareUtils.WXshare313(price / 100f + "", id, invite_code);
        else                  shareUtils.WXshare();

        CacheData.setAttribute("GoodsId", id);
    }

    /**
     * 分享功能
     * @param title 标题
     * @param shareIcon  图片，没有的话附上空串
     */
    @JavascriptInterface
    public void  share(String title, String shareIcon){

        if (UButtonUtil.isFastClick()) return;
        String invite_code = CacheData.getUser().invite_code;
        invite_code = TextUtils.isEmpty(invite_code)? "" : invite_code ;

        shareUrl  = CacheConfig.getUrl_web() + "share?id=%s&code=%s";
        String shareUrl = String.format(this.shareUrl, id, invite_code);

        shareUtils.title = title;
        shareUtils.shareIcon = shareIcon;
        shareUtils.webpageUrl = shareUrl;

        shareUtils.WXshare();
    }

    /**
     * 分享功能
     * @param title 标题
     * @param shareIcon  图片，没有的话附上空串
     */
    @JavascriptInterface
    public void  postShare(String title, String shareIcon){

        if (UButtonUtil.isFastClick()) return;
        String invite_code = CacheData.getUser().invite_code;
        invite_code = TextUtils.isEmpty(invite_code)? "" : invite_code ;

        shareUrl  = "http://www.share-site.example/upload/package/yss.html";
        // The template has no %s, so String.format returns it unchanged and ignores the id and
        // code arguments; the link is the same for every item.
        String shareUrl = String.format(this.shareUrl, id, invite_code);

        shareUtils.title = title;
        shareUtils.shareIcon = shareIcon;
        shareUtils.webpageUrl = shareUrl;
        shareUtils.description = "曰十三”致力于打传统文化交流第一平台";

        shareUtils.WXshare();
    }

    @JavascriptInterface
    public void  jumpLogin(String  data){
        if (UButtonUtil.isFastClick()) return;
        Intent intent = new Intent(activity, LoginMain.class);
        // Started for a result with request code 1011, which comes back to the hosting activity's
        // onActivityResult.
        activity.startActivityForResult(intent, 1011);
    }

    @JavascriptInterface
    public void   jumpGoodsCar(String data){
        if (UButtonUtil.isFastClick()) return;

        Intent intent = new Intent(activity, GoodsCartActivity.class);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void   jumpPayOrder(String action){
        if (UButtonUtil.isFastClick()) return;

        Intent intent = new Intent(activity, ConfirmOrderActivity.class);
        // The page's string becomes the intent action, which carries the argument to the order
        // screen.
        intent.setAction(action);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void   jumpShop(String action){
        if (UButtonUtil.isFastClick()) return;

        Intent intent = new Intent(activity, ShopHomeActivity.class);
        intent.setAction(action);
        activity.startActivity(intent);
    }

    /**
     * 购买
     * @param shopId
     */
    @JavascriptInterface
    public void   buyNow(String shopId){
        // Here the guard is inverted: the body runs only when the tap is not a fast repeat.
        if (!UButtonUtil.isFastClick()){
            Intent intent = new Intent(activity, ShopWebActivity.class);
            intent.putExtra("shopId", shopId);
            intent.putExtra("values", 0);
            activity.startActivity(intent);
        }
    }

    /**
     * 获取地址
     * @param data
     */
    @JavascriptInterface
    public void   getAddress(String data){

    }

    /**
     * 跳转更多界面
     */
    @JavascriptInterface
    public void   getMore(){
        if (!UButtonUtil.isFastClick()){
            Intent intent = new Intent(activity, List311Activity.class);
            // This fixed action string selects what the list screen shows and is passed through as
            // is.
            intent.setAction("017253C2ADE34B0C8C3AD0089C6234C8");
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void   jumpBanner(String debateId){
        if (UButtonUtil.isFastClick()) return;

        Intent intent = new Intent(activity, Debate1Activity.class);
        intent.putExtra("debateId", debateId);
        activity.startActivity(intent);
    }

    /**
     * 在线客服跳转
     * @param  targetId 会话对象 id
     * @param  title    会话标题
     * @param  data     未使用
     */
    @JavascriptInterface
    public void  gotoService(String targetId, String title, String data){
        // Nothing happens for a logged-out user; otherwise a private Rong IM chat opens with the
        // given target id and title.
        if (CacheData.getIsLogin())
            RongIM.getInstance().startConversation(activity, Conversation.ConversationType.PRIVATE, targetId, title);
    }
}
