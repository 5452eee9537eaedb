package com.zh.tszj.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.order.ConfirmOrderActivity;
import com.zh.tszj.activity.order.PayStatusActivity;
import com.zh.tszj.activity.shop.GoodsCartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The buying path: cart, confirm and pay, the result, my orders and an order's details (J19, J21-J24). */
public class OrderTest extends ServerTest {

    @Test
    public void cartListsByShopAndSettlesIntoAnOrder() {
        login("13800000001");
        // As the shop home's cart icon and the goods page's jumpGoodsCar start it.
        GoodsCartActivity cart = Robolectric.buildActivity(GoodsCartActivity.class, new Intent()).setup().get();
        ListView list = cart.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("墨韵书画坊", shopTitle(list, 0));
        assertEquals("文房四宝斋", shopTitle(list, 1));
        assertEquals("￥518.0", text(cart, R.id.tv_total_price));

        int orders = server.table("orders").size();
        tap(cart.findViewById(R.id.tv_settle));
        waitFor(() -> server.table("orders").size() == orders + 2);
        Activity confirm = next(cart);
        assertTrue(confirm instanceof ConfirmOrderActivity);
        String id = confirm.getIntent().getAction();
        assertEquals(51800, server.table("orders").stream().filter(o -> id.equals(o.getString("order_id")))
                .mapToInt(o -> o.getIntValue("all_price")).sum());
    }

    @Test
    public void emptyCartSettlesNothing() {
        login("13800000003");
        GoodsCartActivity cart = Robolectric.buildActivity(GoodsCartActivity.class, new Intent()).setup().get();
        waitFor(() -> cart.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        int orders = server.table("orders").size();
        tap(cart.findViewById(R.id.tv_settle));
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        idleFor(500);
        assertEquals(orders, server.table("orders").size());
    }

    @Test
    public void confirmWithTheDefaultAddressAndPayFromTheBalance() {
        login("13800000001");
        // As my orders' "pay" and the goods page's jumpPayOrder start it: the order id as the action.
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class,
                new Intent().setAction("100003")).setup().get();
        waitFor(() -> text(confirm, R.id.txt_cpf_count).equals("可用500.00,抵20.0"));
        assertEquals("墨香居士", text(confirm, R.id.tv_name));
        ((EditText) confirm.findViewById(R.id.et_remarks)).setText("周末送");

        // Too short a password, then a wrong one: each refused, nothing paid.
        pay(confirm, "12345");
        assertEquals("请输入完整支付密码", ShadowToast.getTextOfLatestToast());
        pay(confirm, "111111");
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject order = orderRow("100003");
        assertEquals(6, order.getIntValue("order_status"));
        assertEquals("周末送", order.getString("order_remarks"));

        pay(confirm, "666666");
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, orderRow("100003").getIntValue("order_status"));
        assertEquals(48000, server.table("users").get(0).getIntValue("money"));
        Activity status = next(confirm);
        assertTrue(status instanceof PayStatusActivity);
        assertEquals("恭喜您，支付成功！", text(status, R.id.tv_status));
    }

    /** Submits the order, confirms the pay sheet and enters the pay password. */
    private static void pay(ConfirmOrderActivity confirm, String password) {
        tap(confirm.findViewById(R.id.bt_submit));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        Dialog payDialog = ShadowDialog.getLatestDialog();
        ((EditText) payDialog.findViewById(R.id.tv_content)).setText(password);
        tap(payDialog.findViewById(R.id.tv_sure));
    }

    private JSONObject orderRow(String orderId) {
        return server.table("orders").stream().filter(o -> orderId.equals(o.getString("order_id"))).findFirst().get();
    }

    private static String shopTitle(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
