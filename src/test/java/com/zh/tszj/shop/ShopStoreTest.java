package com.zh.tszj.shop;

import static com.zh.tszj.shop.ShopHomeTest.find;
import static com.zh.tszj.shop.ShopHomeTest.openShop;
import static com.zh.tszj.shop.ShopHomeTest.page;
import static com.zh.tszj.shop.ShopHomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.youth.banner.Banner;
import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.MainActivity;
import com.zh.tszj.activity.order.ConfirmOrderActivity;
import com.zh.tszj.activity.shop.SeckillDetailsActivity;
import com.zh.tszj.activity.shop.ShopHomeActivity;
import com.zh.tszj.activity.shop.model.GoodsDetails;
import com.zh.tszj.webview.ShopWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/** A store's home, and the flash sale and limited-time purchase. */
public class ShopStoreTest extends ServerTest {

    private static final String STORE = "017253C2ADE34B0C8C3AD0089C6234C8";

    @Test
    public void aStoreHomeShowsItsInfoItsHomeGoodsAndPagesAllItsGoods() {
        for (int i = 0; i < 15; i++) {
            JSONObject g = (JSONObject) server.table("goods").get(2).clone();
            g.put("id", "s" + i);
            g.put("goods_name", "店内商品" + i);
            g.put("is_313", 0);
            g.put("create_date", "2023-01-01 00:00:" + (10 + i));
            server.table("goods").add(g);
        }
        // The home's store banner opens it with the store id.
        MainActivity main = openShop();
        ViewPager banner = (ViewPager) ((Banner) page(main, 0).findViewById(R.id.top_banner)).getChildAt(0);
        banner.setCurrentItem(1);
        tap(banner.getChildAt(1));
        ShopHomeActivity store = (ShopHomeActivity) next(main);
        JSONObject shop = server.table("shops").stream().filter(s -> STORE.equals(s.getString("id"))).findFirst().get();
        waitFor(() -> shop.getString("shop_name").equals(text(store.getWindow().getDecorView(), R.id.tv_name)));
        assertEquals(shop.getString("intro"), text(store.getWindow().getDecorView(), R.id.tv_intro));

        // The home tab: two of its 313 goods.
        ListView home = store.findViewById(R.id.listview);
        List<JSONObject> own313 = server.table("goods").stream().filter(g -> STORE.equals(g.getString("shop_id")) && g.getIntValue("is_313") == 1).collect(Collectors.toList());
        waitFor(() -> home.getAdapter().getCount() == 2);
        View first = home.getAdapter().getView(0, null, home);
        assertEquals(own313.get(0).getString("goods_name"), text(first, R.id.tv_title));
        first.performClick();
        assertEquals(own313.get(0).getString("id"), shadowOf(store).getNextStartedActivity().getStringExtra("shopId"));

        // All goods, 15 a page.
        store.findViewById(R.id.layout_all).performClick();
        RecyclerView all = store.findViewById(R.id.recyclerView);
        List<JSONObject> goods = server.table("goods").stream().filter(g -> STORE.equals(g.getString("shop_id")))
                .sorted(Comparator.comparing((JSONObject g) -> g.getString("create_date")).reversed()).collect(Collectors.toList());
        waitFor(() -> all.getAdapter().getItemCount() == 15);
        pullUp(store.findViewById(R.id.refreshLayout), all);
        waitFor(() -> all.getAdapter().getItemCount() == goods.size());
        tap(row(all, 0));
        Intent page = shadowOf(store).getNextStartedActivity();
        assertEquals(ShopWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(goods.get(0).getString("id"), page.getStringExtra("shopId"));
    }

    @Test
    public void aRunningFlashSaleCountsDownAsksForASpecThenPlacesTheOrder() {
        MainActivity main = openShop();
        login("13800000001");
        View home = page(main, 0);
        JSONObject seckill = server.table("goods").stream().filter(g -> g.getIntValue("is_seckill") == 1).findFirst().get();
        waitFor(() -> !text(home, R.id.txt_hours1).isEmpty());
        tap(home.findViewById(R.id.rl_2));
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
        tap(buy);
        assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, server.table("orders").size());

        tap(sale.findViewById(R.id.lin_size));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog specs = ShadowDialog.getLatestDialog();
        ListView list = find(specs.getWindow().getDecorView(), ListView.class);
        JSONObject spec = server.table("goods_specs").stream().filter(s -> seckill.getString("id").equals(s.getString("goods_id"))).findFirst().get();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(spec.getString("spec_name"), text(screen, R.id.txt_size));

        tap(buy);
        waitFor(() -> server.table("orders").size() == orders + 1);
        JSONObject order = server.table("orders").get(orders);
        assertEquals(spec.getString("id"), order.getJSONArray("goods").getJSONObject(0).getString("goods_spec_id"));
        waitFor(() -> shadowOf(sale).peekNextStartedActivity() != null);
        Intent confirm = shadowOf(sale).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(order.getString("order_id"), confirm.getAction());
    }

    @Test
    public void aTimedOfferNotStartedOrOverCannotBeBought() {
        MainActivity main = openShop();
        login("13800000001");
        View home = page(main, 0);
        waitFor(() -> !text(home, R.id.txt_hours).isEmpty());
        tap(home.findViewById(R.id.rl_1));
        SeckillDetailsActivity soon = (SeckillDetailsActivity) next(main);
        Button buy = soon.findViewById(R.id.but_seckill);
        waitFor(() -> "即将开始".equals(buy.getText().toString()));
        assertFalse(buy.isEnabled());
        assertEquals("限时抢购", text(soon.getWindow().getDecorView(), R.id.txt_title));

        // The same offer once it is over.
        JSONObject row = server.table("goods").stream().filter(g -> g.getIntValue("is_seckill") == 2).findFirst().get();
        GoodsDetails over = row.toJavaObject(GoodsDetails.class);
        over.start_time = "2024-01-01 10:00:00";
        over.end_time = "2024-01-02 10:00:00";
        SeckillDetailsActivity ended = Robolectric.buildActivity(SeckillDetailsActivity.class,
                new Intent().putExtra("bean", over)).setup().get();
        Button closed = ended.findViewById(R.id.but_seckill);
        waitFor(() -> "活动结束".equals(closed.getText().toString()));
        assertFalse(closed.isEnabled());
    }
}
