/*
 * Robolectric tests drive the shop tab and the screens it opens. Each test first edits rows in the
 * test server's tables (server.table), then opens a screen. It computes the expected text and
 * counts from those same rows and compares them with the views. Most tests start from openShop,
 * which lets the splash fill the local cache and then selects the shop tab of MainActivity; page
 * and shownTab reach the tab's pager pages. Started screens are read from Robolectric's shadow
 * queue, and opened takes one intent from it per call, so checks must follow the order of the
 * taps. The static helpers here are also used by ShopListsTest.
 */
package com.zh.tszj.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.baselib.scaner.ActivityScanerCode;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;
import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.MainActivity;
import com.zh.tszj.activity.Welcome1Activity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.order.ConfirmOrderActivity;
import com.zh.tszj.activity.shop.GoodsCartActivity;
import com.zh.tszj.activity.shop.GoodsMoreListActivity;
import com.zh.tszj.activity.shop.OppcityActivity;
import com.zh.tszj.activity.shop.SearchActivity;
import com.zh.tszj.activity.shop.SeckillDetailsActivity;
import com.zh.tszj.activity.shop.ShopHomeActivity;
import com.zh.tszj.activity.shop.ShopNewActivity;
import com.zh.tszj.activity.shop.ShopQJDActivity;
import com.zh.tszj.activity.shop.dialog.VideoPlayDialog;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Tab 3 of MainActivity: the shop home, its recommended page, the scanner, the goods page, a store
 * home and the timed offers. */
public class ShopHomeTest extends ServerTest {

    /**
     * The strip holds one tab per category whose parent_id is "-1", plus one fixed tab in front.
     * With N such rows there are N + 1 tabs, and the first category sits at index 1.
     */
    @Test
    public void shopTabShowsCachedCategoriesAndColoursTheTitle() {
        MainActivity main = openShop();
        Fragment shop = shownTab(main);
        assertTrue(shop instanceof HomeShopFragment && shop.isVisible());
        View home = shop.getView();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        // The rows keep table order, so the table's first top-level category must be what tab 1
        // shows.
        List<JSONObject> top = server.table("goods_classes").stream().filter(c -> "-1".equals(c.getString("parent_id"))).collect(Collectors.toList());
        assertEquals(top.size() + 1, tabs.getTabCount());
        assertEquals("推荐", tabs.getTabAt(0).getText().toString());
        assertEquals(top.get(0).getString("cat_name"), tabs.getTabAt(1).getText().toString());

        // Category 10003 takes the fourth title colour.
        tabs.getTabAt(3).select();
        // A short idle lets the posted background change run before the drawable is read.
        idleFor(100);
        // getCreatedFromResId compares the resource the drawable was built from, not its pixels.
        assertEquals(R.mipmap.iv_wenwan, shadowOf(home.findViewById(R.id.ll_title).getBackground()).getCreatedFromResId());

        // Each opened call takes the next started intent, so the search check has to come before
        // the cart click.
        home.findViewById(R.id.layout_search).performClick();
        opened(main, SearchActivity.class);
        home.findViewById(R.id.iv_gwc).performClick();
        opened(main, GoodsCartActivity.class);
    }

    /**
     * A scanned code of the form "313-<id>-<value>-313" opens the goods page with the id as shopId
     * and the middle part as values. The id used here has 32 characters; the refused code differs
     * only by a shorter id.
     */
    @Test
    public void scannedGoodsCodeOpensTheGoodsAndOtherTextIsRefused() {
        MainActivity main = openShop();
        View home = shownTab(main).getView();
        String goodsId = "0123456789abcdefghijABCDEFGHIJ01";
        scan(main, home, "313-" + goodsId + "-INV12345-313");
        Intent page = opened(main, ShopWebActivity.class);
        assertEquals(goodsId, page.getStringExtra("shopId"));
        assertEquals("INV12345", page.getStringExtra("values"));

        // scan peeks at the queue after clearing it, so null means the shop tab started no screen
        // for this code.
        assertNull(scan(main, home, "313-short-INV12345-313"));
        assertEquals("无法识别此二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recommendedPageShowsItsPartsAndPages() {
        // Enough main-list goods for a second page.
        addCopies(server.table("goods"), 0, 22, "p", (g, i) -> g.put("goods_name", "多页商品" + i));
        // Just the five featured goods that the tiles show.
        server.table("goods").stream().filter(g -> g.getIntValue("is_type") == 2).findFirst().get().put("is_type", 0);
        // The table edits above come before openShop because the splash and the page load read the
        // rows as they open.
        MainActivity main = openShop();
        View page = page(main, 0);
        Banner top = page.findViewById(R.id.top_banner);
        // Only carousels with place "shop" and type -1 count. The banner's inner ViewPager adapter
        // must hold exactly that many pages.
        long banners = server.table("carousels").stream().filter(c -> "shop".equals(c.getString("place")) && c.getIntValue("type") == -1).count();
        assertEquals(banners, ((ViewPager) top.getChildAt(0)).getAdapter().getCount());

        GridView entrances = page.findViewById(R.id.gridView);
        // Entrance cells 0 to 2 each start one screen class, in this order. Cell 3 starts a plain
        // ACTION_VIEW intent instead, so it is checked by action and not by class.
        Class<?>[] opened = {OppcityActivity.class, ShopQJDActivity.class, ShopNewActivity.class};
        for (int i = 0; i < opened.length; i++) {
            entrances.getChildAt(i).performClick();
            opened(main, opened[i]);
        }
        entrances.getChildAt(3).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        // The notice ticker moves on every 3 s; a tap shows the notice.
        TextView notice = page.findViewById(R.id.tv_notice);
        // The notices come from the local table the splash filled, in its query order.
        List<NoticeBean> notices = DatabaseUtils.getHelper().queryAll(NoticeBean.class);
        // After 1 s the ticker shows notice 1. After 3 s more it shows notice 2, one step per
        // tick.
        idleFor(1000);
        assertEquals(notices.get(1).title, notice.getText().toString());
        idleFor(3000);
        assertEquals(notices.get(2).title, notice.getText().toString());
        notice.performClick();
        assertEquals(notices.get(2).title, ShadowToast.getTextOfLatestToast());

        // Featured goods (the five tiles) and "more".
        List<JSONObject> featured = newest(server.table("goods"), g -> g.getIntValue("is_type") == 2);
        // The tile ids count from 1: name2 is featured index 1, price5 is index 4 and ll_selected3
        // is index 2. The wait covers the featured goods arriving after the page is shown.
        waitFor(() -> !text(page, R.id.txt_selected_name2).isEmpty());
        assertEquals(featured.get(1).getString("goods_name"), text(page, R.id.txt_selected_name2));
        // The integer price is divided by 100f and appended as a float, so a market_price of 12800
        // is expected as "￥128.0".
        assertEquals("￥" + featured.get(4).getIntValue("market_price") / 100f, text(page, R.id.txt_selected_price5));
        tap(page.findViewById(R.id.ll_selected3));
        assertEquals(featured.get(2).getString("id"), shadowOf(main).getNextStartedActivity().getStringExtra("shopId"));
        tap(page.findViewById(R.id.txt_more));
        opened(main, GoodsMoreListActivity.class);

        // The goods grid pages by 20; a tap opens the goods page.
        List<JSONObject> goods = newest(server.table("goods"), g -> g.getIntValue("is_type") == 3);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The first page holds 20 rows. The local GoodsDetails table then holds the same 20, and
        // the offline test relies on that cache.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(20, DatabaseUtils.getHelper().queryAll(GoodsDetails.class).size());
        // The pull-up loads the remaining is_type 3 rows, so the final count equals every matching
        // row on the server.
        pullUp(page.findViewById(R.id.refreshLayout), list);
        waitFor(() -> list.getAdapter().getItemCount() == goods.size());
        // Row 0 is the newest goods, because newest sorts by create_date in descending order.
        tap(row(list, 0));
        assertEquals(goods.get(0).getString("id"), shadowOf(main).getNextStartedActivity().getStringExtra("shopId"));
    }

    /** J15: the featured goods page on by a pull-up, and a pull-down reloads the first page. */
    @Test
    public void moreFeaturedGoodsPageAndRefresh() {
        // Twelve copies of row 1 get the names 精选0 to 精选11. The copies' create_date seconds rise
        // with i, so 精选0 is the oldest copy and ends up last in the newest-first list.
        addCopies(server.table("goods"), 1, 12, "f", (g, i) -> g.put("goods_name", "精选" + i));
        GoodsMoreListActivity more = Robolectric.buildActivity(GoodsMoreListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsMoreListActivity.class)).setup().get();
        RecyclerView list = more.findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = more.findViewById(R.id.refreshLayout);
        // This screen pages by 15, so 18 rows means a first page of 15 and a second of 3.
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        pullUp(refresh, list);
        waitFor(() -> list.getAdapter().getItemCount() == 18);
        assertEquals("精选0", text(lastShown(list), R.id.tv_title));

        // The newest featured row is renamed on the server. After the pull-down the count falls
        // back to 15 and row 0 shows the new name, which shows the refresh replaced the list
        // rather than appending to it.
        newest(server.table("goods"), g -> g.getIntValue("is_type") == 2).get(0).put("goods_name", "新到");
        refresh.autoRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        assertEquals("新到", text(row(list, 0), R.id.tv_title));
    }

    @Test
    public void bannerVideoPlaysAndAnEmptyAddressIsRefused() {
        // Two copies of carousel row 0 become video banners (link_type 3). One has a video path
        // and one has an empty path.
        addCopies(server.table("carousels"), 0, 2, "v", (c, i) -> {
            c.put("link_type", 3);
            c.put("video_url", i == 0 ? "files/seed/video1.mp4" : "");
        });
        MainActivity main = openShop();
        ViewPager banner = (ViewPager) ((Banner) page(main, 0).findViewById(R.id.top_banner)).getChildAt(0);
        // The cached type "-1" adverts are taken to be in the banner's page order, so list index i
        // is pager item i.
        List<AdvertBean> shown = DatabaseUtils.getHelper().queryByKey(AdvertBean.class, "type", "-1");
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).link_type == 3) {
                // Without smooth scrolling the pager's scroll offset is final at once, so
                // shownPage can match the page by its left edge.
                banner.setCurrentItem(i, false);
                tap(shownPage(banner));
                idleFor(100);
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(dialog instanceof VideoPlayDialog);
                // A VideoPlayDialog is created in both cases. It is showing only when the address
                // is non-empty.
                assertEquals(shown.get(i).video_url.isEmpty(), !dialog.isShowing());
                if (shown.get(i).video_url.isEmpty()) {
                    assertEquals("地址有误", ShadowToast.getTextOfLatestToast());
                } else {
                    assertTrue(find(dialog.getWindow().getDecorView(), NiceVideoPlayer.class).isShown());
                    dialog.dismiss();
                }
            }
        }
    }

    @Test
    public void categoryMenuSavesTheDraggedOrder() {
        MainActivity main = openShop();
        shownTab(main).getView().findViewById(R.id.iv_more).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = menu.getContentView().findViewById(R.id.handyGridView);
        // The idle lets the grid lay out its cells, because the touch points are taken from their
        // bounds.
        idleFor(100);
        List<String> before = tabTitles(grid);
        // Drag the second category onto the fourth.
        View from = grid.getChildAt(1), to = grid.getChildAt(3);
        // All three events share down time t, with event times t, t+100 and t+200, so they form
        // one gesture.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to.getLeft() + 5, to.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5, 0));
        idleFor(100);
        before.add(3, before.remove(1));
        assertEquals(before, tabTitles(grid));

        // Closing the menu finishes MainActivity and restarts it with index 3, the shop tab. The
        // rebuilt tabs must show the dragged order, so the order has to outlive the activity.
        menu.getContentView().findViewById(R.id.iv_close).performClick();
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(3, restart.getIntExtra("index", 0));
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        TabLayout tabs = shownTab(again).getView().findViewById(R.id.tabLayout);
        for (int i = 0; i < before.size(); i++) {
            assertEquals(before.get(i), tabs.getTabAt(i).getText().toString());
        }
    }

    /** What the screen started last, checked to be this screen. */
    static Intent opened(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent from the shadow queue. If nothing was started,
        // or the intent has no component (for example ACTION_VIEW), the next line throws
        // NullPointerException rather than failing the assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The page on screen is the child whose left edge equals the pager's scroll offset. With
     * 1080-pixel pages, item 2 sits at left 2160 and matches scrollX 2160. If no child matches,
     * the helper throws.
     */
    static View shownPage(ViewPager pager) {
        idleFor(100);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Each grid cell is read as a TextView. The list is mutable so the drag test can reorder its
     * copy.
     */
    private static List<String> tabTitles(GridView grid) {
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** Without a network the recommended page shows the goods that its last first page cached. */
    @Test
    public void offlineRecommendedPageShowsTheCache() {
        MainActivity main = openShop();
        RecyclerView online = page(main, 0).findViewById(R.id.recyclerView);
        // The wait makes sure the first page is loaded, and so written to the cache, before the
        // server is stopped.
        waitFor(() -> online.getAdapter().getItemCount() > 0);
        int shown = online.getAdapter().getItemCount();

        server.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the rebuilt screen see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Index 3 opens the shop tab directly without the splash, so only the cache from the first
        // run can fill the list.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 3)).setup().get();
        RecyclerView offline = page(main, 0).findViewById(R.id.recyclerView);
        idleFor(100);
        assertEquals(shown, offline.getAdapter().getItemCount());
    }

    @Test
    public void goodsPageIsServedFromItsRow() throws Exception {
        JSONObject goods = server.table("goods").get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopWebActivity.class)
                .putExtra("shopId", goods.getString("id")).putExtra("values", 0);
        // setup() runs create, start and resume, so the WebView has loaded its URL before it is
        // read.
        ShopWebActivity web = Robolectric.buildActivity(ShopWebActivity.class, intent).setup().get();
        String url = shadowOf(find(web.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl();
        // The URL is expected to end with an empty code parameter for an intent whose values extra
        // is the int 0.
        assertTrue(url.endsWith("web/goods?id=" + goods.getString("id") + "&code="));
        // The page is fetched straight from the URL and decoded as UTF-8. It must contain the name
        // and the price, formatted as on the tiles.
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains(goods.getString("goods_name")));
        assertTrue(html.contains("￥" + goods.getIntValue("market_price") / 100f));
    }

    /** The splash caches the categories, banners, stores and notices; then the shop tab of MainActivity. */
    static MainActivity openShop() {
        // setupActivity creates the splash and brings it to the resumed state.
        Welcome1Activity splash = Robolectric.setupActivity(Welcome1Activity.class);
        // The wait needs all five cache tables to have rows, and the categories need more than
        // one.
        waitFor(() -> cached(GoodsClass.class) > 1 && cached(NoticeBean.class) > 0 && cached(AdvertBean.class) > 0
                && cached(Advert1Bean.class) > 0 && cached(HomeStoreBean.class) > 0);
        // The splash goes on by itself; the shop is then opened as from the home.
        idleFor(1700);
        // The splash's next screen is discarded here so that later opened checks on other screens
        // are not confused by it.
        shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_shop).performClick();
        return main;
    }

    /**
     * Counts the cached rows of one bean table, treating a null result as 0.
     */
    private static int cached(Class<?> bean) {
        List<?> rows = DatabaseUtils.getHelper().queryAll(bean);
        return rows == null ? 0 : rows.size();
    }

    /**
     * Pager pages are looked up by the tag that FragmentPagerAdapter gives its fragments,
     * "android:switcher:<pager id>:<position>". A page the adapter has not created yet is not
     * found, and the chained getView then throws.
     */
    static View page(MainActivity main, int position) {
        Fragment shop = shownTab(main);
        idleFor(100);
        return shop.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    /** Scans a text through the scanner the scan icon opens; what the shop tab then opened. */
    private static Intent scan(MainActivity main, View home, String code) {
        // Clearing first means that the value peeked at the end can only come from this scan.
        shadowOf(main).clearNextStartedActivities();
        home.findViewById(R.id.iv_screen).performClick();
        // The request intent is kept so the scanner's result can be routed back to MainActivity
        // with receiveResult.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        opened(main, ActivityScanerCode.class);
        Activity scanner = Robolectric.buildActivity(ActivityScanerCode.class, request).setup().get();
        View root = scanner.getWindow().getDecorView();
        // The first EditText and the first Button in the scanner's view tree are used as its input
        // and its confirm control.
        find(root, EditText.class).setText(code);
        find(root, android.widget.Button.class).performClick();
        shadowOf(main).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The queue is only peeked, so the caller can still consume the intent with opened.
        return shadowOf(main).peekNextStartedActivity();
    }

    /**
     * Searches depth-first in child order and checks the view itself first. It returns the first
     * match, or null when the tree holds none.
     */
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

    /** The title that a screen's title bar shows. */
    static String barTitle(Activity screen) {
        return ((TextView) ((ViewGroup) screen.findViewById(R.id.uNavigationBar)).getChildAt(2)).getText().toString();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Rows that match, newest first, as the server orders its lists. */
    static List<JSONObject> newest(List<JSONObject> rows, Predicate<JSONObject> match) {
        return rows.stream().filter(match)
                .sorted(Comparator.comparing((JSONObject g) -> g.getString("create_date")).reversed()).collect(Collectors.toList());
    }

    /** Adds copies of a row (ids prefix0.., older than the seed's), each changed as given. */
    static void addCopies(List<JSONObject> rows, int of, int count, String prefix, BiConsumer<JSONObject, Integer> change) {
        for (int i = 0; i < count; i++) {
            JSONObject row = (JSONObject) rows.get(of).clone();
            row.put("id", prefix + i);
            // The seconds field is 10 + i, so copy 5 gets second 15 and later copies are newer
            // than earlier ones. The field stays a valid two-digit second only while count is at
            // most 50.
            row.put("create_date", "2023-01-01 00:00:" + (10 + i));
            change.accept(row, i);
            rows.add(row);
        }
    }


    /**
     * The store's id. It is passed as the intent action and matched against shops.id and
     * goods.shop_id.
     */
    private static final String STORE = "017253C2ADE34B0C8C3AD0089C6234C8";

    @Test
    public void storeHomeShowsInfoHomeGoodsAndPagesAllGoods() {
        addCopies(server.table("goods"), 2, 15, "s", (g, i) -> g.put("is_313", 0));
        ShopHomeActivity store = Robolectric.buildActivity(ShopHomeActivity.class, new Intent().setAction(STORE)).setup().get();
        JSONObject shop = server.table("shops").stream().filter(s -> STORE.equals(s.getString("id"))).findFirst().get();
        // The name arrives after the screen opens, so the test waits for it before reading the
        // intro.
        waitFor(() -> shop.getString("shop_name").equals(text(store.getWindow().getDecorView(), R.id.tv_name)));
        assertEquals(shop.getString("intro"), text(store.getWindow().getDecorView(), R.id.tv_intro));

        // The home tab: two of its 313 goods.
        ListView home = store.findViewById(R.id.listview);
        List<JSONObject> own313 = server.table("goods").stream().filter(g -> STORE.equals(g.getString("shop_id")) && g.getIntValue("is_313") == 1).collect(Collectors.toList());
        waitFor(() -> home.getAdapter().getCount() == 2);
        // getView builds a fresh row outside the ListView, and a click on that row alone is enough
        // to start the goods page.
        View first = home.getAdapter().getView(0, null, home);
        assertEquals(own313.get(0).getString("goods_name"), text(first, R.id.tv_title));
        first.performClick();
        assertEquals(own313.get(0).getString("id"), shadowOf(store).getNextStartedActivity().getStringExtra("shopId"));

        // All goods, 15 a page.
        store.findViewById(R.id.layout_all).performClick();
        RecyclerView all = store.findViewById(R.id.recyclerView);
        List<JSONObject> goods = server.table("goods").stream().filter(g -> STORE.equals(g.getString("shop_id")))
                .sorted(Comparator.comparing((JSONObject g) -> g.getString("create_date")).reversed()).collect(Collectors.toList());
        // The all-goods list pages by 15. The pull-up brings in the rest, until the count equals
        // every goods row of this store.
        waitFor(() -> all.getAdapter().getItemCount() == 15);
        pullUp(store.findViewById(R.id.refreshLayout), all);
        waitFor(() -> all.getAdapter().getItemCount() == goods.size());
        tap(row(all, 0));
        Intent page = opened(store, ShopWebActivity.class);
        assertEquals(goods.get(0).getString("id"), page.getStringExtra("shopId"));
    }

    /** All goods tapped before the shop's info arrives still loads; a pull-down there reloads its first page. */
    @Test
    public void storeAllGoodsTappedAtOnceLoadsAndPullDownReloadsIt() {
        addCopies(server.table("goods"), 2, 15, "s", (g, i) -> g.put("is_313", 0));
        // The tap comes as the screen opens, before any reply is let in.
        ActivityController<ShopHomeActivity> opening = Robolectric.buildActivity(ShopHomeActivity.class, new Intent().setAction(STORE)).create();
        ShopHomeActivity store = opening.get();
        store.findViewById(R.id.layout_all).performClick();
        opening.start().resume().visible();
        RecyclerView all = store.findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = store.findViewById(R.id.refreshLayout);
        List<JSONObject> goods = newest(server.table("goods"), g -> STORE.equals(g.getString("shop_id")));
        waitFor(() -> all.getAdapter().getItemCount() == 15);
        pullUp(refresh, all);
        waitFor(() -> all.getAdapter().getItemCount() == goods.size());
        goods.get(0).put("goods_name", "新到");
        refresh.autoRefresh();
        // The count falls back to one page of 15, and row 0 shows the renamed newest goods.
        waitFor(() -> all.getAdapter().getItemCount() == 15);
        assertEquals("新到", text(row(all, 0), R.id.tv_title));
    }

    @Test
    public void flashSaleNeedsLoginAndSpecThenOrders() {
        MainActivity main = openShop();
        View home = page(main, 0);
        JSONObject seckill = server.table("goods").stream().filter(g -> g.getIntValue("is_seckill") == 1).findFirst().get();
        // The tile shows the sale's start time of day; it asks for a login first.
        waitFor(() -> seckill.getString("start_time").substring(11).equals(
                text(home, R.id.txt_hours1) + ":" + text(home, R.id.txt_minutes1) + ":" + text(home, R.id.txt_seconds1)));
        tap(home.findViewById(R.id.rl_2));
        // While logged out, the tile starts the login screen with the action "return" instead of
        // the sale.
        assertEquals("return", opened(main, LoginMain.class).getAction());
        login("13800000001");
        tap(home.findViewById(R.id.rl_2));
        // next(main) is cast to SeckillDetailsActivity, so the second tap must start that screen.
        SeckillDetailsActivity sale = (SeckillDetailsActivity) next(main);
        View screen = sale.getWindow().getDecorView();
        Button buy = sale.findViewById(R.id.but_seckill);
        waitFor(() -> "立即秒杀".equals(buy.getText().toString()));
        assertTrue(buy.isEnabled());
        assertEquals("商品秒杀", text(screen, R.id.txt_title));
        assertEquals("距离结束还有", text(screen, R.id.txt_111));
        idleFor(1000);
        // About a day to go.
        assertTrue(Integer.parseInt(text(screen, R.id.txt_hours)) >= 23);

        int orders = server.table("orders").size();
        // A buy tap with no spec chosen shows a toast and adds no order row.
        tap(buy);
        assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, server.table("orders").size());

        tap(sale.findViewById(R.id.lin_size));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog specs = ShadowDialog.getLatestDialog();
        ListView list = find(specs.getWindow().getDecorView(), ListView.class);
        JSONObject spec = server.table("goods_specs").stream().filter(s -> seckill.getString("id").equals(s.getString("goods_id"))).findFirst().get();
        // Item 0 is expected to be the first goods_specs row of this goods in table order.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(spec.getString("spec_name"), text(screen, R.id.txt_size));

        // Robolectric keeps started screens as a stack; a tab's permission request lies under the next one.
        Intent under = shadowOf(sale).peekNextStartedActivity();
        tap(buy);
        waitFor(() -> server.table("orders").size() == orders + 1);
        JSONObject order = server.table("orders").get(orders);
        assertEquals(spec.getString("id"), order.getJSONArray("goods").getJSONObject(0).getString("goods_spec_id"));
        // The wait ends once the top started intent differs from the one recorded before the tap.
        // opened then takes that new intent and checks it is the order confirmation.
        waitFor(() -> shadowOf(sale).peekNextStartedActivity() != under);
        Intent confirm = opened(sale, ConfirmOrderActivity.class);
        // The new order's order_id travels as the intent action.
        assertEquals(order.getString("order_id"), confirm.getAction());
    }

    @Test
    public void timedOfferNotStartedOrOverCannotBeBought() {
        MainActivity main = openShop();
        login("13800000001");
        View home = page(main, 0);
        // The wait ensures the offer tile has its time before it is tapped.
        waitFor(() -> !text(home, R.id.txt_hours).isEmpty());
        tap(home.findViewById(R.id.rl_1));
        SeckillDetailsActivity soon = (SeckillDetailsActivity) next(main);
        Button buy = soon.findViewById(R.id.but_seckill);
        waitFor(() -> "即将开始".equals(buy.getText().toString()));
        assertFalse(buy.isEnabled());
        assertEquals("限时抢购", text(soon.getWindow().getDecorView(), R.id.txt_title));

        // The same offer once it is over.
        GoodsDetails over = (GoodsDetails) soon.getIntent().getSerializableExtra("bean");
        // The bean from the first screen is reused with its start and end set to the same fixed
        // time, which the test expects a new screen to treat as over.
        over.end_time = over.start_time = "2024-01-01 10:00:00";
        Button closed = Robolectric.buildActivity(SeckillDetailsActivity.class, new Intent().putExtra("bean", over)).setup().get()
                .findViewById(R.id.but_seckill);
        waitFor(() -> "活动结束".equals(closed.getText().toString()));
        assertFalse(closed.isEnabled());
    }
}
