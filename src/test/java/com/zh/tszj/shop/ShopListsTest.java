package com.zh.tszj.shop;

import static com.zh.tszj.shop.ShopHomeTest.barTitle;
import static com.zh.tszj.shop.ShopHomeTest.openShop;
import static com.zh.tszj.shop.ShopHomeTest.page;
import static com.zh.tszj.shop.ShopHomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.MainActivity;
import com.zh.tszj.activity.shop.SearchActivity;
import com.zh.tszj.activity.shop.ShopFollowActivity;
import com.zh.tszj.activity.shop.ShopHomeActivity;
import com.zh.tszj.activity.shop.ShopTypeActivity;
import com.zh.tszj.bean.HistoryData;
import com.zh.tszj.db.DatabaseUtils;
import com.zh.tszj.webview.ShopWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** The shop's category pages, shop lists and search. */
public class ShopListsTest extends ServerTest {

    @Test
    public void aCategoryPageShowsItsStoresAndFiltersItsGoodsBySubCategory() {
        addGoods(22, 10001, 10102);
        MainActivity main = openShop();
        View page = page(main, 1);
        GridView stores = page.findViewById(R.id.gridView);
        List<JSONObject> shops = server.table("shops").stream().filter(s -> s.getIntValue("class_id") == 10001).collect(Collectors.toList());
        assertEquals(shops.size(), stores.getAdapter().getCount());
        stores.getAdapter().getView(0, null, stores).performClick();
        assertEquals(shops.get(0).getString("id"), shadowOf(main).getNextStartedActivity().getAction());
        page.findViewById(R.id.layout_more).performClick();
        Intent ranking = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopTypeActivity.class.getName(), ranking.getComponent().getClassName());
        assertEquals("10001", ranking.getStringExtra("type"));

        // Row 0 holds the sub-category chips; the goods follow, 20 a page.
        RecyclerView list = page.findViewById(R.id.recyclerView);
        List<JSONObject> all = newest(g -> g.getIntValue("class_id") == 10001);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        pullUp(page.findViewById(R.id.refreshLayout), list);
        waitFor(() -> list.getAdapter().getItemCount() == all.size() + 1);
        tap(row(list, 1));
        assertEquals(all.get(0).getString("id"), shadowOf(main).getNextStartedActivity().getStringExtra("shopId"));

        GridView chips = row(list, 0).findViewById(R.id.gridView);
        assertEquals("字画", ((android.widget.TextView) chips.getChildAt(0)).getText().toString());
        chips.getChildAt(0).performClick();
        List<JSONObject> sub = newest(g -> g.getIntValue("class_id2") == 10101);
        waitFor(() -> list.getAdapter().getItemCount() == sub.size() + 1);
        assertEquals(sub.get(0).getString("goods_name"), text(row(list, 1), R.id.tv_title));
    }

    @Test
    public void shopListsRankNewFlagshipAndFollowedShopsAndOpenTheStore() {
        addShops(17);
        // The category ranking: best sellers of the category first, 15 a page.
        ShopTypeActivity ranking = Robolectric.buildActivity(ShopTypeActivity.class,
                new Intent().setAction("店铺榜").putExtra("type", "10001")).setup().get();
        List<JSONObject> ranked = server.table("shops").stream().filter(s -> s.getIntValue("class_id") == 10001)
                .sorted(Comparator.comparingInt((JSONObject s) -> s.getIntValue("sale_num")).reversed()).collect(Collectors.toList());
        RecyclerView list = ranking.findViewById(R.id.recyclerView);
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
        entrances.getChildAt(2).performClick();
        android.app.Activity fresh = next(main);
        RecyclerView news = fresh.findViewById(R.id.recyclerView);
        List<JSONObject> newest = server.table("shops").stream()
                .sorted(Comparator.comparing((JSONObject s) -> s.getString("create_date")).reversed()).collect(Collectors.toList());
        waitFor(() -> news.getAdapter().getItemCount() == 15);
        assertEquals(newest.get(0).getString("shop_name"), text(row(news, 0), R.id.tv_name));

        entrances.getChildAt(1).performClick();
        android.app.Activity flagship = next(main);
        RecyclerView ultimate = flagship.findViewById(R.id.recyclerView);
        List<JSONObject> flagships = server.table("shops").stream().filter(s -> s.getIntValue("is_ultimate") == 2).collect(Collectors.toList());
        waitFor(() -> ultimate.getAdapter().getItemCount() == flagships.size());
        assertEquals("旗舰店", barTitle(flagship));
        assertEquals(View.VISIBLE, row(ultimate, 0).findViewById(R.id.layout_qjd).getVisibility());
        row(ultimate, 0).performClick();
        Intent store = shadowOf(flagship).getNextStartedActivity();
        assertEquals(ShopHomeActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(flagships.get(0).getString("id"), store.getAction());

        // The followed-shops screen, when started, lists the new shops as its code asks.
        ShopFollowActivity follow = Robolectric.setupActivity(ShopFollowActivity.class);
        RecyclerView followed = follow.findViewById(R.id.recyclerView);
        waitFor(() -> followed.getAdapter().getItemCount() == 15);
        assertEquals("关注店铺", barTitle(follow));
    }

    @Test
    public void searchFindsGoodsOrShopsKeepsOneHistoryRowPerSearchAndClearsIt() {
        MainActivity main = openShop();
        ShopHomeTest.page(main, 0);
        shownTab(main).getView().findViewById(R.id.layout_search).performClick();
        SearchActivity search = (SearchActivity) next(main);
        EditText query = search.findViewById(R.id.edit_query);
        RecyclerView results = search.findViewById(R.id.recyclerView);
        View history = search.findViewById(R.id.layout_history);

        query.setText("汉服");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<JSONObject> goods = newest(g -> g.getString("goods_name").contains("汉服"));
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == goods.size());
        assertEquals(View.GONE, history.getVisibility());
        tap(row(results, 0));
        assertEquals(ShopWebActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // The switch to shops; the same search twice saves one row.
        search.findViewById(R.id.tv_text_chose).performClick();
        idleFor(200);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_2).performClick();
        for (int i = 0; i < 2; i++) {
            query.setText("茶");
            search.onSearch(null);
            waitFor(() -> results.getAdapter().getItemCount() == 1 && "店铺".equals(text(search.getWindow().getDecorView(), R.id.tv_text_chose)));
        }
        assertEquals("茗香茶社", text(row(results, 0), R.id.tv_name));
        List<HistoryData> saved = DatabaseUtils.getHelper().queryAll(HistoryData.class);
        assertEquals(2, saved.size());
        assertEquals(1, saved.get(1).type);

        // Nothing found: no change, no history row.
        query.setText("没有这个");
        search.onSearch(null);
        idleFor(500);
        assertEquals(2, DatabaseUtils.getHelper().queryAll(HistoryData.class).size());

        // Clearing the text brings the history back; a history row runs its search again.
        query.setText("");
        assertEquals(View.VISIBLE, history.getVisibility());
        search.finish();
        SearchActivity reopened = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView rows = reopened.findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        RecyclerView again = reopened.findViewById(R.id.recyclerView);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == goods.size());
        reopened.findViewById(R.id.iv_close).performClick();
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, DatabaseUtils.getHelper().queryAll(HistoryData.class).size());
    }

    /** Goods that match, newest first, as the server orders its lists. */
    private List<JSONObject> newest(Predicate<JSONObject> match) {
        return server.table("goods").stream().filter(match)
                .sorted(Comparator.comparing((JSONObject g) -> g.getString("create_date")).reversed()).collect(Collectors.toList());
    }

    private void addGoods(int count, int classId, int subClassId) {
        for (int i = 0; i < count; i++) {
            JSONObject g = (JSONObject) server.table("goods").get(0).clone();
            g.put("id", "c" + i);
            g.put("goods_name", "分类商品" + i);
            g.put("class_id", classId);
            g.put("class_id2", subClassId);
            g.put("create_date", "2023-01-01 00:00:" + (10 + i));
            server.table("goods").add(g);
        }
    }

    private void addShops(int count) {
        for (int i = 0; i < count; i++) {
            JSONObject s = (JSONObject) server.table("shops").get(0).clone();
            s.put("id", "s" + i);
            s.put("shop_name", "分类店铺" + i);
            s.put("sale_num", i);
            s.put("create_date", "2025-01-01 00:00:" + (10 + i));
            server.table("shops").add(s);
        }
    }
}
