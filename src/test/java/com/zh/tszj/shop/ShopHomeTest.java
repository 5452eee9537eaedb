package com.zh.tszj.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.baselib.scaner.ActivityScanerCode;
import com.youth.banner.Banner;
import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.MainActivity;
import com.zh.tszj.activity.Welcome1Activity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.shop.GoodsCartActivity;
import com.zh.tszj.activity.shop.GoodsMoreListActivity;
import com.zh.tszj.activity.shop.OppcityActivity;
import com.zh.tszj.activity.shop.SearchActivity;
import com.zh.tszj.activity.shop.SeckillDetailsActivity;
import com.zh.tszj.activity.shop.ShopHomeActivity;
import com.zh.tszj.activity.shop.ShopNewActivity;
import com.zh.tszj.activity.shop.ShopQJDActivity;
import com.zh.tszj.activity.shop.fragment.HomeShopFragment;
import com.zh.tszj.activity.shop.model.GoodsClass;
import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.activity.shop.model.HomeStoreBean;
import com.zh.tszj.bean.Advert1Bean;
import com.zh.tszj.bean.AdvertBean;
import com.zh.tszj.bean.NoticeBean;
import com.zh.tszj.db.DatabaseUtils;
import com.zh.tszj.webview.ShopWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Tab 3 of MainActivity: the shop home, its recommended page, the scanner and the goods page. */
public class ShopHomeTest extends ServerTest {

    @Test
    public void shopTabShowsTheCachedCategoriesColoursTheTitleAndOpensSearchAndCart() {
        MainActivity main = openShop();
        Fragment shop = shownTab(main);
        assertTrue(shop instanceof HomeShopFragment && shop.isVisible());
        View home = shop.getView();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        List<JSONObject> top = server.table("goods_classes").stream().filter(c -> "-1".equals(c.getString("parent_id"))).collect(Collectors.toList());
        assertEquals(top.size() + 1, tabs.getTabCount());
        assertEquals("推荐", tabs.getTabAt(0).getText().toString());
        assertEquals(top.get(0).getString("cat_name"), tabs.getTabAt(1).getText().toString());

        // Category 10003 takes the fourth title colour.
        tabs.getTabAt(3).select();
        idleFor(100);
        assertEquals(R.mipmap.iv_wenwan, shadowOf(home.findViewById(R.id.ll_title).getBackground()).getCreatedFromResId());

        home.findViewById(R.id.layout_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.iv_gwc).performClick();
        assertEquals(GoodsCartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScannedGoodsCodeOpensItsGoodsPageAndAnyOtherTextIsRefused() {
        MainActivity main = openShop();
        View home = shownTab(main).getView();
        String goodsId = "0123456789abcdefghijABCDEFGHIJ01";
        assertEquals(ShopWebActivity.class.getName(), scan(main, home, "313-" + goodsId + "-INV12345-313").getComponent().getClassName());
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(goodsId, page.getStringExtra("shopId"));
        assertEquals("INV12345", page.getStringExtra("values"));

        assertNull(scan(main, home, "313-short-INV12345-313"));
        assertEquals("无法识别此二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recommendedPageShowsBannersEntrancesNoticesOffersFeaturedGoodsAndPages() {
        // Enough main-list goods for a second page.
        for (int i = 0; i < 22; i++) {
            JSONObject g = (JSONObject) server.table("goods").get(0).clone();
            g.put("id", "p" + i);
            g.put("goods_name", "多页商品" + i);
            g.put("create_date", "2023-01-01 00:00:" + (10 + i));
            server.table("goods").add(g);
        }
        MainActivity main = openShop();
        View page = page(main, 0);
        Banner top = page.findViewById(R.id.top_banner);
        long banners = server.table("carousels").stream().filter(c -> "shop".equals(c.getString("place")) && c.getIntValue("type") == -1).count();
        assertEquals(banners, ((ViewPager) top.getChildAt(0)).getAdapter().getCount());
        assertEquals(server.table("adverts").stream().filter(a -> a.getIntValue("site") == 1).count(),
                ((ViewPager) ((Banner) page.findViewById(R.id.single_banner)).getChildAt(0)).getAdapter().getCount());

        // The second top banner links a store: its home opens with the store id.
        ((ViewPager) top.getChildAt(0)).setCurrentItem(1);
        tap(((ViewPager) top.getChildAt(0)).getChildAt(1));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopHomeActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("017253C2ADE34B0C8C3AD0089C6234C8", store.getAction());

        GridView entrances = page.findViewById(R.id.gridView);
        Class<?>[] opened = {OppcityActivity.class, ShopQJDActivity.class, ShopNewActivity.class};
        for (int i = 0; i < opened.length; i++) {
            entrances.getChildAt(i).performClick();
            assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        entrances.getChildAt(3).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        // The notice ticker moves on every 3 s; a tap shows the notice.
        TextView notice = page.findViewById(R.id.tv_notice);
        List<NoticeBean> notices = DatabaseUtils.getHelper().queryAll(NoticeBean.class);
        assertEquals(server.table("notices").size(), notices.size());
        idleFor(1000);
        assertEquals(notices.get(1).title, notice.getText().toString());
        idleFor(3000);
        assertEquals(notices.get(2).title, notice.getText().toString());
        notice.performClick();
        assertEquals(notices.get(2).title, ShadowToast.getTextOfLatestToast());

        // Featured goods (the five tiles) and "more".
        List<JSONObject> featured = newest(g -> g.getIntValue("is_type") == 2);
        assertEquals(featured.get(1).getString("goods_name"), text(page, R.id.txt_selected_name2));
        assertEquals("￥" + featured.get(4).getIntValue("market_price") / 100f, text(page, R.id.txt_selected_price5));
        tap(page.findViewById(R.id.ll_selected3));
        assertEquals(featured.get(2).getString("id"), shadowOf(main).getNextStartedActivity().getStringExtra("shopId"));
        tap(page.findViewById(R.id.txt_more));
        assertEquals(GoodsMoreListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The goods grid pages by 20; a tap opens the goods page.
        List<JSONObject> goods = newest(g -> g.getIntValue("is_type") == 3);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(20, DatabaseUtils.getHelper().queryAll(GoodsDetails.class).size());
        pullUp(page.findViewById(R.id.refreshLayout), list);
        waitFor(() -> list.getAdapter().getItemCount() == goods.size());
        tap(row(list, 0));
        assertEquals(goods.get(0).getString("id"), shadowOf(main).getNextStartedActivity().getStringExtra("shopId"));
    }

    @Test
    public void timedOffersAskForALoginThenOpenTheirSale() {
        MainActivity main = openShop();
        View page = page(main, 0);
        JSONObject seckill = server.table("goods").stream().filter(g -> g.getIntValue("is_seckill") == 1).findFirst().get();
        // The tile shows the sale's start time of day.
        waitFor(() -> seckill.getString("start_time").substring(11).equals(
                text(page, R.id.txt_hours1) + ":" + text(page, R.id.txt_minutes1) + ":" + text(page, R.id.txt_seconds1)));
        tap(page.findViewById(R.id.rl_2));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginMain.class.getName(), login.getComponent().getClassName());
        assertEquals("return", login.getAction());

        login("13800000001");
        tap(page.findViewById(R.id.rl_2));
        Intent sale = shadowOf(main).getNextStartedActivity();
        assertEquals(SeckillDetailsActivity.class.getName(), sale.getComponent().getClassName());
        assertEquals(seckill.getString("id"), ((GoodsDetails) sale.getSerializableExtra("bean")).id);
    }

    /** Without a network the recommended page shows the goods that its last first page cached. */
    @Test
    public void withoutNetworkTheRecommendedPageShowsTheCachedGoods() {
        MainActivity main = openShop();
        RecyclerView online = page(main, 0).findViewById(R.id.recyclerView);
        waitFor(() -> online.getAdapter().getItemCount() > 0);
        int shown = online.getAdapter().getItemCount();

        server.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 3)).setup().get();
        RecyclerView offline = page(main, 0).findViewById(R.id.recyclerView);
        idleFor(100);
        assertEquals(shown, offline.getAdapter().getItemCount());
    }

    @Test
    public void theGoodsPageIsServedFromTheGoodsRow() throws Exception {
        JSONObject goods = server.table("goods").get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopWebActivity.class)
                .putExtra("shopId", goods.getString("id")).putExtra("values", 0);
        ShopWebActivity web = Robolectric.buildActivity(ShopWebActivity.class, intent).setup().get();
        String url = shadowOf(find(web.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "web/goods?id=" + goods.getString("id") + "&code=", url);
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        assertTrue(html.contains(goods.getString("goods_name")));
        assertTrue(html.contains("￥" + goods.getIntValue("market_price") / 100f));
    }

    /** The splash caches the categories, banners, stores and notices; then the shop tab of MainActivity. */
    static MainActivity openShop() {
        Robolectric.setupActivity(Welcome1Activity.class);
        waitFor(() -> cached(GoodsClass.class) > 1 && cached(NoticeBean.class) > 0 && cached(AdvertBean.class) > 0
                && cached(Advert1Bean.class) > 0 && cached(HomeStoreBean.class) > 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_shop).performClick();
        return main;
    }

    private static int cached(Class<?> bean) {
        List<?> rows = DatabaseUtils.getHelper().queryAll(bean);
        return rows == null ? 0 : rows.size();
    }

    /** The shop tab's pager page at this position. */
    static View page(MainActivity main, int position) {
        Fragment shop = shownTab(main);
        idleFor(100);
        return shop.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    /** Scans a text through the scanner the scan icon opens; what the shop tab then opened. */
    private static Intent scan(MainActivity main, View home, String code) {
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what was started before
        }
        home.findViewById(R.id.iv_screen).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityScanerCode.class.getName(), request.getComponent().getClassName());
        Activity scanner = Robolectric.buildActivity(ActivityScanerCode.class, request).setup().get();
        View root = scanner.getWindow().getDecorView();
        find(root, EditText.class).setText(code);
        find(root, android.widget.Button.class).performClick();
        shadowOf(main).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return shadowOf(main).peekNextStartedActivity();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The title that a screen's title bar shows (its only centred text). */
    static String barTitle(Activity screen) {
        ViewGroup bar = screen.findViewById(R.id.uNavigationBar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView && ((TextView) bar.getChildAt(i)).getGravity() == android.view.Gravity.CENTER
                    && bar.getChildAt(i).getVisibility() == View.VISIBLE) {
                return ((TextView) bar.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Goods that match, newest first, as the server orders its lists. */
    private List<JSONObject> newest(Predicate<JSONObject> match) {
        return server.table("goods").stream().filter(match)
                .sorted(Comparator.comparing((JSONObject g) -> g.getString("create_date")).reversed()).collect(Collectors.toList());
    }
}
