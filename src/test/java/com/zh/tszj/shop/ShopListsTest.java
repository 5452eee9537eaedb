/*
 * Robolectric tests cover the shop's list screens: a category page, shop rankings, search with its
 * saved history, the 每城壹品 screens with their map, and the featured and 313 goods lists. They reuse
 * ShopHomeTest's static helpers for opening the shop tab, finding pages and views, and sorting
 * rows newest first. Each test edits server rows, opens a screen from the shop tab or directly,
 * and compares adapter counts and row texts with rows filtered and sorted from the same tables.
 * Paged lists are checked by waiting for a full first page and then pulling up for the rest.
 */
package com.zh.tszj.shop;

import static com.zh.tszj.shop.ShopHomeTest.addCopies;
import static com.zh.tszj.shop.ShopHomeTest.barTitle;
import static com.zh.tszj.shop.ShopHomeTest.find;
import static com.zh.tszj.shop.ShopHomeTest.newest;
import static com.zh.tszj.shop.ShopHomeTest.openShop;
import static com.zh.tszj.shop.ShopHomeTest.opened;
import static com.zh.tszj.shop.ShopHomeTest.page;
import static com.zh.tszj.shop.ShopHomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.youth.banner.Banner;
import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.MainActivity;
import com.zh.tszj.activity.shop.AllGoodsListActivity;
import com.zh.tszj.activity.shop.AllShopListActivity;
import com.zh.tszj.activity.shop.List311Activity;
import com.zh.tszj.activity.shop.OppcityMapActivity;
import com.zh.tszj.activity.shop.SearchActivity;
import com.zh.tszj.activity.shop.ShopFollowActivity;
import com.zh.tszj.activity.shop.ShopHomeActivity;
import com.zh.tszj.activity.shop.ShopTypeActivity;
import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.bean.HistoryData;
import com.zh.tszj.db.DatabaseUtils;
import com.zh.tszj.webview.AndroidInterface;
import com.zh.tszj.webview.ShopWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/** Category pages, shop lists, search, 每城壹品 with its map and lists, featured and 313 goods. */
public class ShopListsTest extends ServerTest {

    @Test
    public void categoryPageShowsStoresAndFiltersBySubCategory() {
        // The 22 copies of goods row 0 get sub-category 10102, giving the category enough goods
        // for a second page.
        addCopies(server.table("goods"), 0, 22, "c", (g, i) -> g.put("class_id2", 10102));
        MainActivity main = openShop();
        // Pager position 1 is the first category page, since position 0 is the fixed recommended
        // page.
        View page = page(main, 1);
        GridView stores = page.findViewById(R.id.gridView);
        List<JSONObject> shops = server.table("shops").stream().filter(s -> s.getIntValue("class_id") == 10001).collect(Collectors.toList());
        assertEquals(shops.size(), stores.getAdapter().getCount());
        stores.getAdapter().getView(0, null, stores).performClick();
        // A store cell starts its screen with the shop id as the intent action.
        assertEquals(shops.get(0).getString("id"), shadowOf(main).getNextStartedActivity().getAction());
        page.findViewById(R.id.layout_more).performClick();
        Intent ranking = opened(main, ShopTypeActivity.class);
        assertEquals("10001", ranking.getStringExtra("type"));

        // Row 0 holds the sub-category chips; the goods follow, 20 a page.
        RecyclerView list = page.findViewById(R.id.recyclerView);
        List<JSONObject> all = newest(server.table("goods"), g -> g.getIntValue("class_id") == 10001);
        // There are 21 rows because row 0 holds the sub-category chips and 20 goods follow as the
        // first page.
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        pullUp(page.findViewById(R.id.refreshLayout), list);
        waitFor(() -> list.getAdapter().getItemCount() == all.size() + 1);
        // Goods start at row 1, so row 1 is the newest goods of the category.
        tap(row(list, 1));
        assertEquals(all.get(0).getString("id"), shadowOf(main).getNextStartedActivity().getStringExtra("shopId"));

        GridView chips = row(list, 0).findViewById(R.id.gridView);
        assertEquals("字画", text(chips.getChildAt(0), R.id.tab_text));
        // The first chip filters the list to sub-category 10101. The list then holds the chip row
        // plus every goods of that sub-category.
        chips.getChildAt(0).performClick();
        List<JSONObject> sub = newest(server.table("goods"), g -> g.getIntValue("class_id2") == 10101);
        waitFor(() -> list.getAdapter().getItemCount() == sub.size() + 1);
        assertEquals(sub.get(0).getString("goods_name"), text(row(list, 1), R.id.tv_title));
    }

    @Test
    public void shopListsRankNewFlagshipAndFollowedShops() {
        // The 17 copies of shops row 0 get sale_num 0 to 16, so the ranking needs a second page.
        addCopies(server.table("shops"), 0, 17, "s", (s, i) -> s.put("sale_num", i));
        // The category ranking: best sellers of the category first, 15 a page.
        ShopTypeActivity ranking = Robolectric.buildActivity(ShopTypeActivity.class,
                new Intent().setAction("店铺榜").putExtra("type", "10001")).setup().get();
        // The ranking is expected to order shops by sale_num, highest first, within category
        // 10001.
        List<JSONObject> ranked = server.table("shops").stream().filter(s -> s.getIntValue("class_id") == 10001)
                .sorted(Comparator.comparingInt((JSONObject s) -> s.getIntValue("sale_num")).reversed()).collect(Collectors.toList());
        RecyclerView list = ranking.findViewById(R.id.recyclerView);
        // The intent action "店铺榜" also becomes the bar title, as checked next.
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        assertEquals("店铺榜", barTitle(ranking));
        assertEquals(ranked.get(0).getString("shop_name"), text(row(list, 0), R.id.tv_name));
        pullUp(ranking.findViewById(R.id.refreshLayout), list);
        waitFor(() -> list.getAdapter().getItemCount() == ranked.size());
        row(list, 0).performClick();
        assertEquals(ranked.get(0).getString("id"), shadowOf(ranking).getNextStartedActivity().getAction());

        // New shops (the entrance cell "新驻良铺"), newest first; flagship shops carry the badge.
        MainActivity main = openShop();
        GridView entrances = page(main, 0).findViewById(R.id.gridView);
        // Cell 2 lists every shop newest first, so its first page of 15 starts with the shop that
        // has the latest create_date.
        entrances.getChildAt(2).performClick();
        android.app.Activity fresh = next(main);
        RecyclerView news = fresh.findViewById(R.id.recyclerView);
        List<JSONObject> newest = server.table("shops").stream()
                .sorted(Comparator.comparing((JSONObject s) -> s.getString("create_date")).reversed()).collect(Collectors.toList());
        waitFor(() -> news.getAdapter().getItemCount() == 15);
        assertEquals(newest.get(0).getString("shop_name"), text(row(news, 0), R.id.tv_name));

        // Cell 1 lists shops with is_ultimate 2, all on a single page.
        entrances.getChildAt(1).performClick();
        android.app.Activity flagship = next(main);
        RecyclerView ultimate = flagship.findViewById(R.id.recyclerView);
        List<JSONObject> flagships = server.table("shops").stream().filter(s -> s.getIntValue("is_ultimate") == 2).collect(Collectors.toList());
        waitFor(() -> ultimate.getAdapter().getItemCount() == flagships.size());
        assertEquals("旗舰店", barTitle(flagship));
        assertEquals(View.VISIBLE, row(ultimate, 0).findViewById(R.id.layout_qjd).getVisibility());
        row(ultimate, 0).performClick();
        Intent store = opened(flagship, ShopHomeActivity.class);
        assertEquals(flagships.get(0).getString("id"), store.getAction());

        // The followed-shops screen, when started, lists the new shops as its code asks.
        ShopFollowActivity follow = Robolectric.setupActivity(ShopFollowActivity.class);
        // The count of 15 matches the new-shops list's first page.
        waitFor(() -> ((RecyclerView) follow.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 15);
    }

    @Test
    public void searchFindsGoodsOrShopsAndKeepsHistory() {
        MainActivity main = openShop();
        // The page is looked up only so the recommended page is created and idled before the
        // search box is tapped.
        page(main, 0);
        shownTab(main).getView().findViewById(R.id.layout_search).performClick();
        SearchActivity search = (SearchActivity) next(main);
        EditText query = search.findViewById(R.id.edit_query);
        RecyclerView results = search.findViewById(R.id.recyclerView);
        View history = search.findViewById(R.id.layout_history);

        query.setText("汉服");
        // onEditorAction with IME_ACTION_SEARCH stands for the keyboard's search key.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<JSONObject> goods = newest(server.table("goods"), g -> g.getString("goods_name").contains("汉服"));
        // The adapter can be null until the first results arrive, hence the null check.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == goods.size());
        assertEquals(View.GONE, history.getVisibility());
        tap(row(results, 0));
        opened(search, ShopWebActivity.class);

        // The switch to shops; the same search twice saves one row.
        search.findViewById(R.id.tv_text_chose).performClick();
        idleFor(200);
        // In the popup, tv_2 picks shops as the search type.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_2).performClick();
        for (int i = 0; i < 2; i++) {
            // Each search that finds something shows it through a new adapter.
            RecyclerView.Adapter<?> shown = results.getAdapter();
            query.setText("茶");
            search.onSearch(null);
            waitFor(() -> results.getAdapter() != shown && results.getAdapter().getItemCount() == 1 && "店铺".equals(text(search.getWindow().getDecorView(), R.id.tv_text_chose)));
        }
        assertEquals("茗香茶社", text(row(results, 0), R.id.tv_name));
        // Two history rows remain: the goods search and one shop search, because repeating "茶"
        // saved no second row. Row 1 has type 1, so that type marks a shop search.
        List<HistoryData> saved = DatabaseUtils.getHelper().queryAll(HistoryData.class);
        assertEquals(2, saved.size());
        assertEquals(1, saved.get(1).type);

        // Nothing found: the history shows again instead of the last results; no history row.
        query.setText("没有这个");
        search.onSearch(null);
        waitFor(() -> history.getVisibility() == View.VISIBLE);
        // With no results the list's refresh layout is hidden and the history shows instead.
        assertEquals(View.GONE, search.findViewById(R.id.refreshLayout).getVisibility());
        assertEquals(2, DatabaseUtils.getHelper().queryAll(HistoryData.class).size());

        // Clearing the text brings the history back; a history row runs its search again.
        query.setText("");
        // Clearing the text shows the history with no wait.
        assertEquals(View.VISIBLE, history.getVisibility());
        search.finish();
        // The new screen reads the saved history from the local table, so both rows are listed.
        SearchActivity reopened = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView rows = reopened.findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());
        // Tapping history row 0 reruns the goods search and gives the same goods count as before.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        RecyclerView again = reopened.findViewById(R.id.recyclerView);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == goods.size());
        // A shop row's search leaves shops chosen for the next search from the box.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        waitFor(() -> "店铺".equals(text(reopened.getWindow().getDecorView(), R.id.tv_text_chose)));
        EditText box = reopened.findViewById(R.id.edit_query);
        box.setText("茗香");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A third row with type 1 shows that the box search used shops after the shop row's
        // search.
        waitFor(() -> DatabaseUtils.getHelper().queryAll(HistoryData.class).size() == 3);
        assertEquals(1, DatabaseUtils.getHelper().queryAll(HistoryData.class).get(2).type);
        reopened.findViewById(R.id.iv_close).performClick();
        // Closing the history empties both the list and the local table.
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, DatabaseUtils.getHelper().queryAll(HistoryData.class).size());
    }


    @Test
    public void oneCityShowsBannerRegionsAndBestSellers() {
        // The 20 copies of goods row 6 get sale_num 0 to 19, enough for a second page of best
        // sellers.
        addCopies(server.table("goods"), 6, 20, "city", (g, i) -> g.put("sale_num", i));
        MainActivity main = openShop();
        ((GridView) page(main, 0).findViewById(R.id.gridView)).getChildAt(0).performClick();
        Activity city = next(main);
        idleFor(100);
        assertEquals("每城壹品", barTitle(city));
        Banner banner = city.findViewById(R.id.top_banner);
        // Only carousels with place "onecity" belong to this banner.
        long banners = server.table("carousels").stream().filter(c -> "onecity".equals(c.getString("place"))).count();
        waitFor(() -> ((ViewPager) banner.getChildAt(0)).getAdapter() != null
                && ((ViewPager) banner.getChildAt(0)).getAdapter().getCount() == banners);

        // Best sellers are the is_city goods with is_recommend 1, ordered by sale_num, highest
        // first.
        List<JSONObject> best = server.table("goods").stream().filter(g -> g.getIntValue("is_city") == 1 && g.getIntValue("is_recommend") == 1)
                .sorted(Comparator.comparingInt((JSONObject g) -> g.getIntValue("sale_num")).reversed()).collect(Collectors.toList());
        RecyclerView list = city.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(best.get(0).getString("goods_name"), text(row(list, 0), R.id.tv_title));
        // After the first page, the local GoodsDetails table holds exactly that page's 20 rows.
        assertEquals(20, DatabaseUtils.getHelper().queryAll(GoodsDetails.class).size());
        pullUp(city.findViewById(R.id.refreshLayout), list);
        waitFor(() -> list.getAdapter().getItemCount() == best.size());

        // A region opens its map with its name and id.
        GridView regions = city.findViewById(R.id.gridView);
        // The region at position 1 is expected to carry the name 华北专区 and id 2 into the map
        // screen.
        View north = regions.getAdapter().getView(1, null, regions);
        assertEquals("华北专区", text(north, R.id.tv_name));
        north.performClick();
        Intent map = opened(city, OppcityMapActivity.class);
        assertEquals("华北专区", map.getStringExtra("Name"));
        assertEquals(2, map.getIntExtra("Id", 0));
    }

    @Test
    public void allCityGoodsAndShopsPageAndSearch() {
        // The 15 copies of row 6 get is_recommend 0. They still count toward the all-goods list,
        // which is filtered only on is_city.
        addCopies(server.table("goods"), 6, 15, "city", (g, i) -> g.put("is_recommend", 0));
        AllGoodsListActivity goods = Robolectric.setupActivity(AllGoodsListActivity.class);
        RecyclerView list = goods.findViewById(R.id.recyclerView);
        List<JSONObject> all = newest(server.table("goods"), g -> g.getIntValue("is_city") == 1);
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        pullUp(goods.findViewById(R.id.refreshLayout), list);
        waitFor(() -> list.getAdapter().getItemCount() == all.size());
        EditText query = goods.findViewById(R.id.edit_query);
        query.setText("褙子");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword narrows the list to one row.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("宋制褙子", text(row(list, 0), R.id.tv_title));
        tap(row(list, 0));
        opened(goods, ShopWebActivity.class);

        AllShopListActivity shops = Robolectric.setupActivity(AllShopListActivity.class);
        RecyclerView shopList = shops.findViewById(R.id.recyclerView);
        long cityShops = server.table("shops").stream().filter(s -> s.getIntValue("is_city") == 1).count();
        // Every is_city shop fits on the first page here.
        waitFor(() -> shopList.getAdapter().getItemCount() == cityShops);
        EditText shopQuery = shops.findViewById(R.id.edit_query);
        shopQuery.setText("茶");
        shopQuery.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shopList.getAdapter().getItemCount() == 1);
        assertEquals("茗香茶社", text(row(shopList, 0), R.id.tv_name));
    }

    @Test
    public void moreFeaturedAnd313GoodsList() {
        MainActivity main = openShop();
        tap(page(main, 0).findViewById(R.id.txt_more));
        Activity more = next(main);
        RecyclerView featured = more.findViewById(R.id.recyclerView);
        List<JSONObject> vip = newest(server.table("goods"), g -> g.getIntValue("is_type") == 2);
        waitFor(() -> featured.getAdapter().getItemCount() == vip.size());
        assertEquals(vip.get(0).getString("goods_name"), text(row(featured, 0), R.id.tv_title));

        // The goods page's "more" (its script calls the app) lists the 313 store's goods.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopWebActivity.class).putExtra("shopId", "3");
        ShopWebActivity web = Robolectric.buildActivity(ShopWebActivity.class, intent).setup().get();
        // The idle gives the web page time to load before its script interface is called.
        idleFor(600);
        ((AndroidInterface) shadowOf(find(web.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("android")).getMore();
        // getMore is called on the Java object registered under "android", as the page's script
        // would call it. That call starts List311Activity.
        List311Activity store = (List311Activity) next(web);
        RecyclerView goods = store.findViewById(R.id.recyclerView);
        // The shop id is the same literal as STORE in ShopHomeTest. Every 313 goods of that shop
        // fits on one page.
        List<JSONObject> own = server.table("goods").stream().filter(g -> g.getIntValue("is_313") == 1
                && "017253C2ADE34B0C8C3AD0089C6234C8".equals(g.getString("shop_id"))).collect(Collectors.toList());
        waitFor(() -> goods.getAdapter().getItemCount() == own.size());
        tap(row(goods, 0));
        assertEquals(own.get(0).getString("id"), shadowOf(store).getNextStartedActivity().getStringExtra("shopId"));
    }

    @Test
    public void regionMapShowsNearbyGoodsAndFilters() {
        // The location permission is granted first, so the map can use the location it is given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The categories come from the splash's cache.
        openShop();
        // The intent carries the region's name and id as the region grid would pass them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OppcityMapActivity.class).putExtra("Name", "华北专区").putExtra("Id", 2);
        OppcityMapActivity map = Robolectric.buildActivity(OppcityMapActivity.class, intent).setup().get();
        MapView mapView = map.findViewById(R.id.mapView);
        JSONObject near = server.table("goods").stream().filter(g -> "7".equals(g.getString("id"))).findFirst().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(near.getDoubleValue("latitude"));
        fix.setLongitude(near.getDoubleValue("longitude"));
        fix.setTime(System.currentTimeMillis());
        // The simulated fix puts the device on goods 7's coordinates.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Only the goods within a few km at zoom 14 show, one spot each.
        waitFor(() -> spots(mapView).size() == 1);

        // Tapping the marker opens the goods panel. Its gallery grid has one cell per
        // comma-separated entry, so "a,b" gives 2 cells.
        spots(mapView).get(0).performClick();
        View panel = map.findViewById(R.id.view_shop);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(near.getString("goods_name"), text(panel, R.id.txt_goods_name));
        assertEquals(near.getString("gallery").split(",").length, ((GridView) map.findViewById(R.id.grid_shop)).getAdapter().getCount());
        tap(map.findViewById(R.id.txt_goods));
        assertEquals(near.getString("id"), shadowOf(map).getNextStartedActivity().getStringExtra("shopId"));
        tap(map.findViewById(R.id.txt_goods_home));
        // The store link passes the goods' shop_id as the intent action.
        assertEquals(near.getString("shop_id"), shadowOf(map).getNextStartedActivity().getAction());
        // A tap on the map hides the panel again.
        mapView.performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // The category filter: "全部" first; 茶器 has no goods here.
        map.findViewById(R.id.img_class_but).performClick();
        // The category filter panel opens from its button.
        assertEquals(View.VISIBLE, map.findViewById(R.id.view_class).getVisibility());
        GridView classes = map.findViewById(R.id.grid_class);
        assertEquals("全部", text(classes.getAdapter().getView(0, null, classes), R.id.txt_class));
        // Category item 3 is expected to leave no marker in this area.
        classes.performItemClick(classes.getAdapter().getView(3, null, classes), 3, 3);
        waitFor(() -> spots(mapView).isEmpty());

        map.findViewById(R.id.ll_all_goods).performClick();
        opened(map, AllGoodsListActivity.class);
        map.findViewById(R.id.ll_all_shop).performClick();
        opened(map, AllShopListActivity.class);
    }

    /** The markers that the map view shows. */
    private static List<View> spots(MapView mapView) {
        return java.util.stream.IntStream.range(0, mapView.getChildCount()).mapToObj(mapView::getChildAt)
                .filter(v -> v.getClass() == View.class).collect(Collectors.toList());
    }
}
