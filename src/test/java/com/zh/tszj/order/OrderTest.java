/*
 * Walks the buying flow under Robolectric: the cart, order confirmation with balance deduction and
 * pay password, the pay result, the address picker, my orders by status tab, and an order's
 * details. Screens are built directly with the intents their callers use, mostly with the order id
 * as the intent action. Assertions read both the views and the test server's tables ("carts",
 * "orders", "users", "addresses"). Some data is prepared beforehand through the app's API client
 * or a raw HTTP POST, which send the token from CacheData.getToken().
 */
package com.zh.tszj.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.util.UBase64;
import com.suke.widget.SwitchButton;
import com.android.baselib.dialog.RxDialogSure;
import com.android.baselib.dialog.RxDialogSureCancel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.me.AddressManageActivity;
import com.zh.tszj.activity.order.ConfirmOrderActivity;
import com.zh.tszj.activity.order.MyOrderActivity;
import com.zh.tszj.activity.order.OrderDetailsActivity;
import com.zh.tszj.activity.order.PayStatusActivity;
import com.zh.tszj.activity.shop.GoodsCartActivity;
import com.zh.tszj.api.API;
import com.zh.tszj.bean.AddressBean;
import com.zh.tszj.config.CacheData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** The buying path: cart, confirm and pay, the result, my orders and an order's details. */
public class OrderTest extends ServerTest {

    @Test
    public void cartLinesAreCheckedCountedDeletedAndSettledIntoAnOrder() throws Exception {
        login("13800000001");
        // The goods page's add-to-cart button puts a third line in.
        addToCart("6");
        // As the shop home's cart icon and the goods page's jumpGoodsCar start it.
        GoodsCartActivity cart = Robolectric.buildActivity(GoodsCartActivity.class, new Intent()).setup().get();
        ListView list = cart.findViewById(R.id.listview);
        // The adapter can be null until the cart reply arrives, hence the null check before
        // counting 3 lines.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("墨韵书画坊", text(line(list, 0), R.id.tv_shop));
        // The first line starts at 2 units.
        assertEquals("2", text(line(list, 0), R.id.tv_count));
        assertEquals("文房四宝斋", text(line(list, 1), R.id.tv_shop));
        assertEquals("茗香茶社", text(line(list, 2), R.id.tv_shop));

        // Nothing checked: nothing to settle.
        int orders = server.table("orders").size();
        tap(cart.findViewById(R.id.tv_settle));
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        // The extra 500 ms shows that no order turns up after the toast either.
        idleFor(500);
        assertEquals(orders, server.table("orders").size());

        tap(line(list, 0).findViewById(R.id.iv_check));
        // Checking the first line totals 2 × 199.0 = 398.0.
        assertEquals("￥398.0", text(cart, R.id.tv_total_price));
        // One more unit makes 3 × 199.0 = 597.0, and the server's cart row is updated to goods_num
        // 3.
        tap(line(list, 0).findViewById(R.id.tv_add));
        waitFor(() -> "3".equals(text(line(list, 0), R.id.tv_count)));
        assertEquals("￥597.0", text(cart, R.id.tv_total_price));
        assertEquals(3, server.table("carts").get(0).getIntValue("goods_num"));
        // Deleting the 文房四宝斋 line removes its cart row. The 茗香茶社 line moves up to position 1.
        tap(line(list, 1).findViewById(R.id.tv_delete));
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, server.table("carts").size());
        tap(line(list, 1).findViewById(R.id.iv_check));
        // Checking the moved line adds its 59.0: 597.0 + 59.0 = 656.0.
        assertEquals("￥656.0", text(cart, R.id.tv_total_price));

        tap(cart.findViewById(R.id.tv_settle));
        waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        // The two checked lines come from two shops and become two order rows.
        assertEquals(orders + 2, server.table("orders").size());
        Activity confirm = next(cart);
        assertTrue(confirm instanceof ConfirmOrderActivity);
        // Both rows share the order_id that the confirm screen receives as its action. Their
        // all_price values are in hundredths, so they sum to 65600, the 656.0 shown.
        String id = confirm.getIntent().getAction();
        assertEquals(65600, server.table("orders").stream().filter(o -> id.equals(o.getString("order_id")))
                .mapToInt(o -> o.getIntValue("all_price")).sum());

        // The settled lines have left the cart: opened again, it shows its empty view.
        assertTrue(server.table("carts").isEmpty());
        // Settling emptied the server cart, so a fresh cart screen shows its no-data view.
        GoodsCartActivity again = Robolectric.buildActivity(GoodsCartActivity.class, new Intent()).setup().get();
        waitFor(() -> again.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
    }

    /** The cart's title reads on its bar, not on the light page behind it. */
    @Test
    public void cartTitleReadsOnItsBar() {
        GoodsCartActivity cart = Robolectric.buildActivity(GoodsCartActivity.class, new Intent()).setup().get();
        View behind = cart.findViewById(R.id.uNavigationBar);
        // Child 2 of the navigation bar is its title.
        TextView title = (TextView) ((ViewGroup) behind).getChildAt(2);
        assertEquals("购物车", title.getText().toString());
        // Climbs to the nearest ancestor with a background, the color the title is actually drawn
        // over. That background is read as a ColorDrawable.
        while (behind.getBackground() == null) {
            behind = (View) behind.getParent();
        }
        // A ratio of at least 3:1, the WCAG minimum for large text.
        assertTrue(ColorUtils.calculateContrast(title.getCurrentTextColor(), ((ColorDrawable) behind.getBackground()).getColor()) >= 3);
    }

    @Test
    public void confirmWithTheDefaultAddressAndPayFromTheBalance() {
        login("13800000001");
        // As my orders' "pay" and the goods page's jumpPayOrder start it: the order id as the action.
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class,
                new Intent().setAction("100003")).setup().get();
        // Once the order reply arrives, the deduction line shows 500.00 available and a 20.0
        // deduction.
        waitFor(() -> text(confirm, R.id.txt_cpf_count).equals("可用500.00,抵20.0"));
        // The default address comes in a reply of its own.
        waitFor(() -> !text(confirm, R.id.tv_name).isEmpty());
        assertEquals("墨香居士", text(confirm, R.id.tv_name));
        ((EditText) confirm.findViewById(R.id.et_remarks)).setText("周末送");
        // The balance deducts the order's 娇子 amount; the pay sheet asks for that amount.
        ((SwitchButton) confirm.findViewById(R.id.sc_isdeduct)).toggle();
        // Switching the deduction on takes 20.0 off this 88.0 order, leaving 68.0.
        idleFor(1000);
        assertEquals("68.0", text(confirm, R.id.tv_total_price));

        // Too short a password, put right in the prompt that stays open, to a wrong one: each refused, nothing paid.
        assertEquals("20.0", pay(confirm, "12345"));
        assertEquals("请输入完整支付密码", ShadowToast.getTextOfLatestToast());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((EditText) prompt.findViewById(R.id.tv_content)).setText("111111");
        // A full but wrong password leaves the order at status 6, unpaid, while the remark is
        // already saved on it.
        tap(prompt.findViewById(R.id.tv_sure));
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject order = orderRow("100003");
        assertEquals(6, order.getIntValue("order_status"));
        assertEquals("周末送", order.getString("order_remarks"));

        pay(confirm, "666666");
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // The right password pays the order: status 1, is_combination 1, and the user's money
        // drops from 50000 to 48000 hundredths, which is 500.00 less 20.0.
        assertEquals(1, orderRow("100003").getIntValue("order_status"));
        assertEquals(1, orderRow("100003").getIntValue("is_combination"));
        assertEquals(48000, server.table("users").get(0).getIntValue("money"));
        Activity status = next(confirm);
        assertTrue(status instanceof PayStatusActivity);
        assertEquals("恭喜您，支付成功！", text(status, R.id.tv_status));
    }

    @Test
    public void confirmChecksInvitationAddressAndBalanceAndAlipayNeverPays() throws Exception {
        // A shop of type 2 asks for an invitation code; its shop takes no balance, so Alipay is offered.
        login("13800000001");
        // A fresh order for goods 3, whose shop asks for an invitation code.
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class,
                new Intent().setAction(newOrder("3"))).setup().get();
        // Waits for both the address reply and the deduction line before acting.
        waitFor(() -> "墨香居士".equals(text(confirm, R.id.tv_name)) && text(confirm, R.id.txt_cpf_count).startsWith("可用"));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.layout_invitation).getVisibility());
        tap(confirm.findViewById(R.id.bt_submit));
        assertEquals("请填写邀请码", ShadowToast.getTextOfLatestToast());
        ((EditText) confirm.findViewById(R.id.et_invitation)).setText("TSZJ0001");
        tap(confirm.findViewById(R.id.bt_submit));
        // The pay sheet is recognised by its tv_confirm button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        // With no deduction, confirming goes to Alipay, which here only reports that it is
        // unavailable. The order stays unpaid, with the code stored.
        waitFor(() -> "支付宝支付不可用".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject order = orderRow(confirm.getIntent().getAction());
        assertEquals("TSZJ0001", order.getString("invite_code"));
        assertEquals(6, order.getIntValue("order_status"));

        // No address yet, too little balance for the deduction, then an address picked from the list.
        login("13800000002");
        // The second account has no address and a balance of 20.00.
        ConfirmOrderActivity second = Robolectric.buildActivity(ConfirmOrderActivity.class,
                new Intent().setAction(newOrder("1"))).setup().get();
        // Deducting 50.0 needs at least 50.0 available, more than the 20.00 held.
        waitFor(() -> text(second, R.id.txt_cpf_count).equals("可用20.00,满50.0,抵50.0"));
        tap(second.findViewById(R.id.bt_submit));
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
        SwitchButton deduct = second.findViewById(R.id.sc_isdeduct);
        deduct.toggle();
        // Switching the deduction on is refused, and the switch falls back to off.
        idleFor(1000);
        assertEquals("娇子余额不足", ShadowToast.getTextOfLatestToast());
        assertFalse(deduct.isChecked());

        // The address row starts AddressManageActivity for a result.
        tap(second.findViewById(R.id.layout_check_address));
        Activity picker = next(second);
        assertTrue(picker instanceof AddressManageActivity);
        RecyclerView addresses = picker.findViewById(R.id.recyclerView);
        waitFor(() -> addresses.getAdapter().getItemCount() == 1);
        tap(row(addresses, 0));
        assertTrue(picker.isFinishing());
        // The picker's result is delivered by hand, together with the intent the confirm screen
        // started.
        shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("竹林听雨", text(second, R.id.tv_name));

        // With too little balance the payment is refused. After 500 ms the money is still 2000
        // hundredths, 20.00, and the order is still unpaid.
        pay(second, "123456");
        assertEquals("娇子余额不足，请前往钱包充值", ShadowToast.getTextOfLatestToast());
        idleFor(500);
        assertEquals(2000, server.table("users").get(1).getIntValue("money"));
        assertEquals(6, orderRow(second.getIntent().getAction()).getIntValue("order_status"));
    }

    /** An order of one goods, made as a goods page's buy button makes it. */
    private static String newOrder(String goodsId) throws Exception {
        // The goods go as a Base64-encoded JSON list with one entry.
        String goods = UBase64.encode("[{\"goods_id\":\"" + goodsId + "\",\"goods_num\":1}]");
        // execute runs the call synchronously. The reply's data.id is the new order id, which
        // tests use as the confirm screen's action.
        String body = HttpClient.getApi(API.class).addOrder(CacheData.getToken(), 0, 0, 1, goods).execute().body().string();
        return JSON.parseObject(body).getJSONObject("data").getString("id");
    }

    @Test
    public void addressPickerAddsEditsSetsDefaultDeletesAndReturnsTheChoice() {
        login("13800000002");
        // As ConfirmOrderActivity's address row starts it.
        AddressManageActivity manage = Robolectric.buildActivity(AddressManageActivity.class,
                new Intent().setAction("action")).setup().get();
        RecyclerView list = manage.findViewById(R.id.recyclerView);
        // This account has one address before the test changes anything.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        int addresses = server.table("addresses").size();

        // 新增 opens the form inside this same screen.
        tap(withText(manage.findViewById(R.id.uNavigationBar), "新增"));
        assertEquals(View.VISIBLE, manage.findViewById(R.id.layout_form).getVisibility());
        // An empty form is refused, and after 500 ms no row has been added.
        tap(manage.findViewById(R.id.tv_save));
        assertEquals("请填写收货人、手机号码和详细地址", ShadowToast.getTextOfLatestToast());
        idleFor(500);
        assertEquals(addresses, server.table("addresses").size());
        type(manage, R.id.et_name, "竹林听雨");
        type(manage, R.id.et_phone, "13800000002");
        type(manage, R.id.et_province, "江苏省");
        type(manage, R.id.et_city, "苏州市");
        type(manage, R.id.et_county, "姑苏区");
        type(manage, R.id.et_address, "平江路8号");
        tap(manage.findViewById(R.id.tv_save));
        // The new row is appended to the server table at index addresses, the old size.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        JSONObject added = server.table("addresses").get(addresses);
        assertEquals("平江路8号", added.getString("user_address"));

        // Setting the new address as default sets is_default 1 on its server row.
        tap(row(list, 1).findViewById(R.id.layout_default));
        waitFor(() -> added.getIntValue("is_default") == 1);
        // Until the list reloads after a save, row 0 is still the older address. This edit
        // therefore changes that address, stored at index addresses - 1.
        tap(row(list, 0).findViewById(R.id.layout_edit));
        assertEquals("竹林听雨", ((EditText) manage.findViewById(R.id.et_name)).getText().toString());
        type(manage, R.id.et_address, "拙政园1号");
        tap(manage.findViewById(R.id.tv_save));
        // Saved, the list comes again from the server: the new default first.
        waitFor(() -> addressText(list, 0).endsWith("平江路8号") && addressText(list, 1).endsWith("拙政园1号"));
        // The edited row is the one stored before the test's addition.
        assertEquals("拙政园1号", server.table("addresses").get(addresses - 1).getString("user_address"));
        // After the reload, row 1 is the edited older address. Deleting it after the confirm
        // brings the table back to its starting size.
        tap(row(list, 1).findViewById(R.id.layout_del));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(addresses, server.table("addresses").size());

        // Opened with an action, the screen returns the tapped address as FLAG_DATA and finishes.
        tap(row(list, 0));
        assertTrue(manage.isFinishing());
        AddressBean chosen = (AddressBean) shadowOf(manage).getResultIntent().getSerializableExtra("FLAG_DATA");
        assertEquals("平江路8号", chosen.user_address);
    }

    /**
     * Returns "" for a position the list does not have yet, so the polling condition can run
     * during a reload without indexing past the end.
     */
    private static String addressText(RecyclerView list, int position) {
        return list.getAdapter().getItemCount() <= position ? "" : text(row(list, position), R.id.tv_address);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The view under the given one that shows the text. */
    private static View withText(View view, String text) {
        // Searches depth-first and returns the first TextView whose text matches exactly, or null
        // when none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void paidResultTakesTheYieldChoiceAndOpensMyOrdersAfterFiveSeconds() {
        login("13800000001");
        // The action "success" with type 1 shows the yield-choice layout.
        PayStatusActivity status = Robolectric.buildActivity(PayStatusActivity.class,
                new Intent().setAction("success").putExtra("type", 1)).setup().get();
        assertEquals(View.VISIBLE, status.findViewById(R.id.layout_313).getVisibility());
        tap(status.findViewById(R.id.iv_quanzheng));
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals("您确定选择‘CPR权证’收益方式?", ((TextView) sure.findViewById(R.id.tv_content)).getText().toString());
        // Accepting the CPR choice sets the user's is_yield to 1 and closes the screen.
        tap(sure.findViewById(R.id.tv_sure));
        waitFor(status::isFinishing);
        assertEquals(1, server.table("users").get(0).getIntValue("is_yield"));

        PayStatusActivity paid = Robolectric.buildActivity(PayStatusActivity.class, new Intent().setAction("success")).setup().get();
        // Without type, a success screen opens MyOrderActivity by itself after five seconds and
        // then finishes.
        idleFor(5000);
        assertTrue(next(paid) instanceof MyOrderActivity);
        assertTrue(paid.isFinishing());

        // Any other action is a failure: no yield choice, and no jump.
        PayStatusActivity failed = Robolectric.buildActivity(PayStatusActivity.class, new Intent().setAction("fail")).setup().get();
        assertEquals("很遗憾，支付失败！", text(failed, R.id.tv_status));
        assertEquals(View.GONE, failed.findViewById(R.id.layout_313).getVisibility());
        // Six seconds pass on a failure screen without it finishing.
        idleFor(6000);
        assertFalse(failed.isFinishing());
    }

    @Test
    public void myOrdersMoveBetweenTabsAsTheirStatusChanges() throws Exception {
        login("13800000001");
        // A new order for goods 2 is paid at once from the balance through the API, so it starts
        // in the to-ship tab.
        String paid = newOrder("2");
        // body().close() releases the reply without reading it.
        HttpClient.getApi(API.class).transferCPF(CacheData.getToken(), paid, "20.0", "666666").execute().body().close();
        // As the "me" tab's my-orders row starts it.
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, new Intent()).setup().get();
        // Tab 0 lists all 4 of this account's orders.
        RecyclerView all = tabList(orders, 0);
        waitFor(() -> all.getAdapter().getItemCount() == 4);

        // To ship: a reminder (nothing sent), and a refund after its confirm.
        RecyclerView toShip = tabList(orders, 2);
        waitFor(() -> toShip.getAdapter().getItemCount() == 1);
        tap(row(toShip, 0).findViewById(R.id.tv_delivery));
        assertEquals("客服已提醒商家尽快配送发货", dialogText());
        // The reminder notice is dismissed through its sure button.
        tap(((RxDialogSure) ShadowDialog.getLatestDialog()).getSureView());
        tap(row(toShip, 0).findViewById(R.id.tv_return));
        confirm("您确定要退款？");
        waitFor(() -> toShip.getAdapter().getItemCount() == 0);
        // A refund moves the paid order to status 8 and out of the to-ship tab.
        assertEquals(8, orderRow(paid).getIntValue("order_status"));

        // To receive: confirm receipt, the order leaves the tab and shows under done.
        RecyclerView toReceive = tabList(orders, 3);
        waitFor(() -> toReceive.getAdapter().getItemCount() == 1);
        View card = row(toReceive, 0);
        assertEquals("待收货", ((TextView) card.findViewById(R.id.tv_status)).getText().toString());
        tap(card.findViewById(R.id.tv_confirm));
        confirm("您是否要确认收货？");
        waitFor(() -> toReceive.getAdapter().getItemCount() == 0);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Receipt moves order 100001 to status 3.
        assertEquals(3, orderRow("100001").getIntValue("order_status"));
        RecyclerView done = tabList(orders, 4);
        // A pull on the done tab brings the received order.
        ((SmartRefreshLayout) done.getParent()).autoRefresh();
        // autoRefresh on the SmartRefreshLayout around the list reloads the done tab, which then
        // holds 2 orders.
        waitFor(() -> done.getAdapter().getItemCount() == 2);

        // Unpaid: a declined confirm sends nothing, an accepted one cancels the order.
        RecyclerView unpaid = tabList(orders, 1);
        waitFor(() -> unpaid.getAdapter().getItemCount() == 1);
        tap(row(unpaid, 0).findViewById(R.id.tv_cancel));
        // Declining the cancel confirm leaves order 100003 at status 6.
        tap(((RxDialogSureCancel) ShadowDialog.getLatestDialog()).getCancelView());
        idleFor(500);
        assertEquals(6, orderRow("100003").getIntValue("order_status"));
        tap(row(unpaid, 0).findViewById(R.id.tv_cancel));
        confirm("您是否要取消此订单？");
        waitFor(() -> unpaid.getAdapter().getItemCount() == 0);
        // Accepting the confirm cancels the order, status 5.
        assertEquals(5, orderRow("100003").getIntValue("order_status"));

        // Done: reviews are not open yet; the order is deleted; a row tap opens its details.
        tap(row(done, 0).findViewById(R.id.tv_comment));
        // The review button shows only a notice.
        assertEquals("评价功能暂未开放...", dialogText());
        tap(row(done, 0).findViewById(R.id.iv_delete));
        confirm("您确定删除此订单？");
        waitFor(() -> done.getAdapter().getItemCount() == 1);
        // Deleting the order removes its row, taking the table from 4 orders to 3.
        assertEquals(3, server.table("orders").size());
        tap(row(done, 0));
        // The remaining done order opens OrderDetailsActivity.
        Activity details = next(orders);
        assertTrue(details instanceof OrderDetailsActivity);
    }

    @Test
    public void orderDetailsShowTheOrderCancelItOrGoToPay() {
        login("13800000001");
        // As a my-orders row starts it: the order id as the action.
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent().setAction("100003")).setup().get();
        waitFor(() -> "未付款".equals(text(details, R.id.tv_order_status)));
        // The unpaid order shows its 88.0 total and a visible pay row.
        assertEquals("88.0", text(details, R.id.tv_total_price));
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_pay).getVisibility());
        tap(details.findViewById(R.id.bt_pay));
        // Pay starts ConfirmOrderActivity with the same order id as its action.
        Activity confirm = next(details);
        assertTrue(confirm instanceof ConfirmOrderActivity);
        assertEquals("100003", confirm.getIntent().getAction());

        // A second details screen for the same order tests cancelling.
        OrderDetailsActivity again = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent().setAction("100003")).setup().get();
        waitFor(() -> "未付款".equals(text(again, R.id.tv_order_status)));
        tap(again.findViewById(R.id.bt_cancel));
        confirm("您确定取消此订单?");
        waitFor(again::isFinishing);
        assertEquals("已取消订单", ShadowToast.getTextOfLatestToast());
        // Cancelling sets status 5 and closes the screen with 已取消订单.
        assertEquals(5, orderRow("100003").getIntValue("order_status"));

        // A received order shows its address and no pay row.
        OrderDetailsActivity received = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent().setAction("100001")).setup().get();
        waitFor(() -> "待收货".equals(text(received, R.id.tv_order_status)));
        assertEquals(View.GONE, received.findViewById(R.id.layout_pay).getVisibility());
        // An order waiting for receipt shows the delivery address name.
        assertEquals("墨香居士", text(received, R.id.tv_name));
    }

    /** Accepts the confirm dialog that shows the given question. */
    private static void confirm(String question) {
        // Fails before tapping if a different dialog is showing.
        assertEquals(question, dialogText());
        tap(((RxDialogSureCancel) ShadowDialog.getLatestDialog()).getSureView());
    }

    /** The message of the notice or confirm dialog showing now. */
    private static String dialogText() {
        RxDialogSure dialog = (RxDialogSure) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The sure button's grandparent holds the message as its first child. The same lookup
        // serves both notices and confirms.
        ViewGroup box = (ViewGroup) dialog.getSureView().getParent().getParent();
        return ((TextView) box.getChildAt(0)).getText().toString();
    }

    /** Selects a status tab as the user does and gives its order list. */
    static RecyclerView tabList(FragmentActivity screen, int tab) {
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        tabs.getTabAt(tab).select();
        idleFor(100);
        // Finds the page by FragmentPagerAdapter's tag. Selecting the tab and idling first make
        // sure the page exists before the lookup.
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
        return page.getView().findViewById(R.id.recyclerView);
    }

    /** Submits the order, confirms the pay sheet and enters the pay password; gives the sheet's amount. */
    private static String pay(ConfirmOrderActivity confirm, String password) {
        tap(confirm.findViewById(R.id.bt_submit));
        // Waits for a showing dialog with tv_confirm, which tells the pay sheet apart from earlier
        // dialogs.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        String amount = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_price)).getText().toString();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        // After the confirm, the latest dialog is the password prompt, and its tv_content is an
        // EditText.
        Dialog payDialog = ShadowDialog.getLatestDialog();
        ((EditText) payDialog.findViewById(R.id.tv_content)).setText(password);
        tap(payDialog.findViewById(R.id.tv_sure));
        return amount;
    }

    private JSONObject orderRow(String orderId) {
        // Finds the row by order_id and throws NoSuchElementException when there is none.
        return server.table("orders").stream().filter(o -> orderId.equals(o.getString("order_id"))).findFirst().get();
    }

    /** A cart line as the list draws it. */
    private static View line(ListView list, int position) {
        // Draws the line afresh from the adapter's current data with no recycled view, so each
        // call shows the latest state. Taps on its views reach whatever listeners getView set.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** What the goods page's add-to-cart button sends. */
    private void addToCart(String goodsId) throws Exception {
        // Sends the same query the goods page posts. A state of 1 in the JSON reply means the line
        // was added.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "user/addCart?goods_num=1&goods_id=" + goodsId
                + "&token=" + CacheData.getToken()).openConnection();
        c.setRequestMethod("POST");
        assertEquals(1, JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getIntValue("state"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
