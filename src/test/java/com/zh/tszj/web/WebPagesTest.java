/*
 * Robolectric tests that drive the app's web screens against the test server inherited from
 * ServerTest. Each test builds a screen and takes its WebView as the first child of R.id.layout.
 * Robolectric runs no page, so the tests fire onPageFinished by hand and read the last evaluated
 * script to check the injected token. They then call the JavaScript bridge methods directly and
 * check, through the activity shadow, which screen is started next. The helpers fetch server
 * replies with the session token and build expected id lists from server tables to compare with
 * what a page receives.
 */
package com.zh.tszj.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.debate.Debate1Activity;
import com.zh.tszj.activity.forum.activity.VideoPlayActivity;
import com.zh.tszj.activity.forum.activity.WebDetailsActivity;
import com.zh.tszj.activity.forum.bean.ForumItemBean;
import com.zh.tszj.activity.im.ui.ConversationActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.news.NewsDetailsActivity;
import com.zh.tszj.activity.news.NewsDetailsAllVideoActivity;
import com.zh.tszj.activity.news.model.NewsBean;
import com.zh.tszj.activity.order.ConfirmOrderActivity;
import com.zh.tszj.activity.shop.GoodsCartActivity;
import com.zh.tszj.activity.shop.List311Activity;
import com.zh.tszj.activity.shop.ShopHomeActivity;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.webview.AndroidInterface;
import com.zh.tszj.webview.ForumWebActivity;
import com.zh.tszj.webview.PersonalHomepageActivity;
import com.zh.tszj.webview.ShopWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** The app's web pages with their bridges, and the private chat they open. */
public class WebPagesTest extends ServerTest {

    /** The goods page gets the token, and each bridge call does what the page asks. */
    @Test
    public void theGoodsPageBridgeSharesAndOpensTheShopScreens() throws IOException {
        // Logging in fills CacheData's token, which the page's getInfo call must carry.
        login("13800000001");
        JSONObject goods = server.table("goods").get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopWebActivity.class)
                .putExtra("shopId", goods.getString("id")).putExtra("values", 0);
        ShopWebActivity page = Robolectric.buildActivity(ShopWebActivity.class, intent).setup().get();
        WebView web = webView(page);
        // For a goods id of 5 the expected URL is baseUrl + "web/goods?id=5&code=", with code left
        // empty.
        assertEquals(server.baseUrl() + "web/goods?id=" + goods.getString("id") + "&code=", shadowOf(web).getLastLoadedUrl());
        // The page load never completes on its own here, so the finish callback that injects the
        // token is invoked with the loaded URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Lets queued main-thread work run before the evaluated script is read.
        idleFor(100);
        assertEquals("getInfo('" + CacheData.getToken() + "')", shadowOf(web).getLastEvaluatedJavascript());
        // The bridge is registered under the name "android", the name the page's script calls.
        AndroidInterface bridge = (AndroidInterface) shadowOf(web).getJavascriptInterface("android");

        // The 600 ms gaps keep bridge calls apart; as the check below shows, a second call right
        // after a first is skipped.
        idleFor(600);
        // The test device has no WeChat client, so sharing ends in that toast; it also records the
        // goods id under GoodsId.
        bridge.share("好物", "", 1990, "2");
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(goods.getString("id"), CacheData.getAttribute("GoodsId", null));
        // A second tap at once is skipped.
        ShadowToast.reset();
        bridge.share("好物", "");
        assertNull(ShadowToast.getTextOfLatestToast());
        idleFor(600);
        bridge.postShare("好物", "");
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        idleFor(600);
        bridge.jumpLogin("");
        // The login screen is started for a result, so it is read from the for-result queue, not
        // the plain one.
        assertEquals(LoginMain.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
        idleFor(600);
        bridge.jumpGoodsCar("");
        opened(page, GoodsCartActivity.class);
        // The page makes the order first, then hands on what its buy button passes, as a WebView
        // does: a property of the reply's data as its text, the data object itself as "undefined".
        JSONObject order = get("order/addOrder?all_price=0&all_old_price=0&order_type=1&goods="
                + URLEncoder.encode("[{\"goods_id\":\"" + goods.getString("id") + "\",\"goods_num\":1}]", "UTF-8")).getJSONObject("data");
        // Group 2 holds the property name: "jumpPayOrder(d.order_id)" gives "order_id" and the
        // test passes that field of the order, while "jumpPayOrder(d)" gives null and the test
        // passes "undefined".
        Matcher passed;
        // The page's own HTML is fetched from the loaded URL to learn what its buy button hands to
        // the bridge.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            passed = Pattern.compile("jumpPayOrder\\(d(\\.(\\w+))?\\)").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertTrue(passed.find());
        idleFor(600);
        bridge.jumpPayOrder(passed.group(2) == null ? "undefined" : order.getString(passed.group(2)));
        // The confirm screen is built from the intent the bridge started, so it sees the same
        // extras.
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class,
                opened(page, ConfirmOrderActivity.class)).setup().get();
        TextView total = confirm.findViewById(R.id.tv_total_price);
        // The total is market_price divided by 100 as a float, e.g. 1990 shows as "19.9"; waitFor
        // polls until the screen has loaded it.
        waitFor(() -> String.valueOf(goods.getIntValue("market_price") / 100f).equals(total.getText().toString()));
        assertEquals(1, ((ListView) confirm.findViewById(R.id.listview)).getAdapter().getCount());
        idleFor(600);
        bridge.jumpShop(goods.getString("shop_id"));
        // The shop id travels as the intent's action, not an extra.
        assertEquals(goods.getString("shop_id"), opened(page, ShopHomeActivity.class).getAction());
        idleFor(600);
        bridge.buyNow(goods.getString("id"));
        assertEquals(goods.getString("id"), opened(page, ShopWebActivity.class).getStringExtra("shopId"));
        idleFor(600);
        bridge.getMore();
        opened(page, List311Activity.class);
        idleFor(600);
        bridge.jumpBanner("1001");
        assertEquals("1001", opened(page, Debate1Activity.class).getStringExtra("debateId"));
        bridge.gotoService("1", "客服", "");
        // The title passed to gotoService becomes the chat screen's title.
        assertEquals("客服", ((TextView) viewed(page).findViewById(R.id.txt_title)).getText().toString());
        bridge.backAction("");
        // backAction finishes the page.
        assertTrue(page.isFinishing());
    }

    /** The homepage's "contact" opens the chat with the target and title; logged out, the login. */
    @Test
    public void aHomepageOpensThePrivateChatOnlyWhenLoggedIn() {
        PersonalHomepageActivity home = homepage("2");
        // Logged out, the same call starts the login screen instead of the chat.
        home.gotoService("2", "竹林听雨");
        assertEquals(LoginMain.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        login("13800000001");
        home.gotoService("2", "竹林听雨");
        ConversationActivity chat = (ConversationActivity) viewed(home);
        assertEquals("竹林听雨", ((TextView) chat.findViewById(R.id.txt_title)).getText().toString());
        // The back image finishes the chat screen.
        chat.findViewById(R.id.img_back).performClick();
        assertTrue(chat.isFinishing());
    }

    /** The homepage page gets the user, lists what the user published and opens it through the bridge. */
    @Test
    public void aHomepageListsWhatItsUserPublishedAndOpensEachKind() throws IOException {
        login("13800000002");
        PersonalHomepageActivity home = homepage("1");
        WebView web = webView(home);
        // This URL has no query; the user id reaches the page as getInfo's second argument
        // instead, e.g. getInfo('<token>','1').
        assertEquals(server.baseUrl() + "web/personal_home", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        idleFor(100);
        assertEquals("getInfo('" + CacheData.getToken() + "','1')", shadowOf(web).getLastEvaluatedJavascript());

        // What the page then reads, computed from what user 1 published.
        JSONObject data = get("page/personalHome?id=1").getJSONObject("data");
        assertEquals("墨香居士", data.getJSONObject("user").getString("nikename"));
        // News with show_type 6 are listed under videos and all other news under news, each newest
        // first.
        assertEquals(ids("news", n -> n.getIntValue("show_type") != 6), ids(data.getJSONArray("news")));
        assertEquals(ids("news", n -> n.getIntValue("show_type") == 6), ids(data.getJSONArray("videos")));
        assertEquals(ids("posts", p -> true), ids(data.getJSONArray("posts")));
        assertEquals(ids("discusses", d -> true), ids(data.getJSONArray("debates")));

        JSONObject article = data.getJSONArray("news").getJSONObject(0);
        // The kind argument picks the screen: 1 opens news details, 3 a debate, 2 a post's web
        // details.
        home.jumpDetail(1, article.toJSONString());
        assertEquals(article.getString("id"), opened(home, NewsDetailsActivity.class).getStringExtra("ID"));
        JSONObject debate = data.getJSONArray("debates").getJSONObject(0);
        home.jumpDetail(3, debate.toJSONString());
        assertEquals(debate.getString("id"), opened(home, Debate1Activity.class).getStringExtra("debateId"));
        for (Object post : data.getJSONArray("posts")) {
            JSONObject p = (JSONObject) post;
            // Posts of type 2 go to the video player, all others to the web details screen, each
            // carrying a ForumItemBean.
            if (p.getIntValue("type") == 2) {
                home.playCircleVideo(p.toJSONString());
                assertEquals(p.getString("id"), ((ForumItemBean) opened(home, VideoPlayActivity.class).getSerializableExtra("videoItem")).getId());
            } else {
                home.jumpDetail(2, p.toJSONString());
                assertEquals(p.getString("id"), ((ForumItemBean) opened(home, WebDetailsActivity.class).getSerializableExtra("webItem")).getId());
            }
        }

        // The short videos play in the pager; what it hands back goes to the page.
        home.videoPlay(1, data.getJSONArray("videos").toJSONString());
        Intent pager = opened(home, NewsDetailsAllVideoActivity.class);
        assertEquals(1, pager.getIntExtra("Index", -1));
        NewsBean played = (NewsBean) pager.getSerializableExtra("Bean");
        // Simulates the pager returning result code 201 with its video list; the homepage then
        // passes the list to the page as JSON through upVideoList.
        shadowOf(home).receiveResult(pager, 201, new Intent().putExtra("videoList", new ArrayList<>(played.videoList)));
        idleFor(100);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("upVideoList('[{"));

        // Sharing needs the id, name and avatar; with fewer it does nothing.
        home.sharePersonal(new String[]{"1", "墨香居士"});
        assertNull(ShadowToast.getTextOfLatestToast());
        home.sharePersonal(new String[]{"1", "墨香居士", data.getJSONObject("user").getString("avatar")});
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    /** A page of another site that a web view goes on to, by a link, gets no token. */
    @Test
    public void aPageOfAnotherSiteGetsNoToken() {
        login("13800000001");
        Intent goods = new Intent(RuntimeEnvironment.getApplication(), ShopWebActivity.class).putExtra("shopId", "1");
        Intent post = new Intent(RuntimeEnvironment.getApplication(), ForumWebActivity.class).setAction("1");
        // Each of the three screens loads an outside URL and finishes it; none may then evaluate
        // any script.
        for (Activity screen : new Activity[]{Robolectric.buildActivity(ShopWebActivity.class, goods).setup().get(),
                homepage("2"), Robolectric.buildActivity(ForumWebActivity.class, post).setup().get()}) {
            WebView web = webView(screen);
            // The setup load never finished, so any script evaluated after this would come from
            // the outside page's finish.
            web.loadUrl("http://example.com/");
            shadowOf(web).getWebViewClient().onPageFinished(web, "http://example.com/");
            idleFor(100);
            assertNull(shadowOf(web).getLastEvaluatedJavascript());
        }
    }

    private static PersonalHomepageActivity homepage(String userId) {
        // setup() runs the activity to the resumed state, so its web view exists on return.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalHomepageActivity.class).putExtra("userId", userId);
        return Robolectric.buildActivity(PersonalHomepageActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity screen) {
        // The web view is assumed to be the only or first child added to R.id.layout.
        return (WebView) ((ViewGroup) screen.findViewById(R.id.layout)).getChildAt(0);
    }

    private static Intent opened(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so successive calls check
        // successive starts in order; a start left unread would shift the next check.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** What the server answers a page's request, with the session's token. */
    private JSONObject get(String path) throws IOException {
        // The path must already contain "?": "page/personalHome?id=1" becomes
        // "...page/personalHome?id=1&token=<token>".
        try (InputStream in = new URL(server.baseUrl() + path + "&token=" + CacheData.getToken()).openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Ids of user 1's rows of a table that match, newest first. */
    private List<String> ids(String table, Predicate<JSONObject> match) {
        // Posts are dated by create_time, news and discusses by create_date.
        String date = table.equals("posts") ? "create_time" : "create_date";
        // Only user 1's rows count; the dates are compared as strings and reversed, which gives
        // newest first when they share one fixed format.
        return server.table(table).stream().filter(r -> "1".equals(r.getString("user_id")) && match.test(r))
                .sorted(Comparator.comparing((JSONObject r) -> r.getString(date)).reversed())
                .map(r -> r.getString("id")).collect(Collectors.toList());
    }

    private static List<String> ids(JSONArray rows) {
        // Keeps the page's own order, so comparing the lists checks the order as well as the ids.
        return rows.stream().map(r -> ((JSONObject) r).getString("id")).collect(Collectors.toList());
    }
}
