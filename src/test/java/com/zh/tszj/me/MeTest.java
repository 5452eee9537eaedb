package com.zh.tszj.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.MainActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.me.AboutOur2Activity;
import com.zh.tszj.activity.me.AddUserInfoAct;
import com.zh.tszj.activity.me.AddressManageActivity;
import com.zh.tszj.activity.me.AttentionListActivity;
import com.zh.tszj.activity.me.CollectDetailsActivity;
import com.zh.tszj.activity.me.FansListActivity;
import com.zh.tszj.activity.me.MessageListActivity;
import com.zh.tszj.activity.me.MyCommentActivity;
import com.zh.tszj.activity.me.PublishDetailsActivity;
import com.zh.tszj.activity.me.SettingActivity;
import com.zh.tszj.activity.me.fragment.HomeMe2Fragment;
import com.zh.tszj.activity.order.MyOrderActivity;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.webview.GameActivity;
import com.zh.tszj.webview.MyWalleActivity;
import com.zh.tszj.webview.PersonalHomepageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The "me" tab (tab 4 of MainActivity) and the screens it opens. */
public class MeTest extends ServerTest {

    /** E1: the tab draws the cached user, then the server's (saved), and each row opens its screen. */
    @Test
    public void meTabShowsTheProfileAndOpensEachRow() {
        login("13800000001");
        user("1").put("nikename", "墨香先生");
        View tab = meTab();
        TextView name = tab.findViewById(R.id.tv_name);
        waitFor(() -> "墨香先生".equals(name.getText().toString()));
        assertEquals("墨香先生", CacheData.getUser().nikename);
        assertEquals("1", text(tab, R.id.txt_care_num));
        assertEquals("2", text(tab, R.id.txt_fans_num));
        assertEquals(String.valueOf(server.table("news").stream().filter(n -> "1".equals(n.getString("user_id"))).count()
                + server.table("posts").stream().filter(n -> "1".equals(n.getString("user_id"))).count()
                + server.table("discusses").stream().filter(n -> "1".equals(n.getString("user_id"))).count()),
                text(tab, R.id.txt_publish_num));

        Activity main = (Activity) tab.getContext();
        Object[][] rows = {{R.id.layout_my_order, MyOrderActivity.class}, {R.id.layout_settings, SettingActivity.class},
                {R.id.layout_address_manage, AddressManageActivity.class}, {R.id.layout_about_our, AboutOur2Activity.class},
                {R.id.uImageView, PersonalHomepageActivity.class}, {R.id.lin_publish, PublishDetailsActivity.class},
                {R.id.lin_care, AttentionListActivity.class}, {R.id.lin_fans, FansListActivity.class},
                {R.id.lin_wallet, MyWalleActivity.class}, {R.id.lin_comment, MyCommentActivity.class},
                {R.id.lin_collection, CollectDetailsActivity.class}, {R.id.lin_msg, MessageListActivity.class},
                {R.id.layout_game_showtime, GameActivity.class}, {R.id.layout_game_inherit_road, GameActivity.class},
                {R.id.layout_userInfo, AddUserInfoAct.class}};
        for (Object[] row : rows) {
            tap(tab.findViewById((Integer) row[0]));
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            if (row[0].equals(R.id.layout_game_showtime)) {
                assertEquals(server.baseUrl() + "web/game_home", started.getStringExtra("gameUrl"));
            }
        }
    }

    /** E1's profile edit: the saved nickname reaches the server and the tab; an empty one is refused. */
    @Test
    public void profileEditSavesThroughTheServer() {
        login("13800000001");
        AddUserInfoAct edit = Robolectric.setupActivity(AddUserInfoAct.class);
        TextView nikename = edit.findViewById(R.id.et_nikename);
        nikename.setText(" ");
        byText(edit.getWindow().getDecorView(), "保存").performClick();
        assertEquals("请输入昵称", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        nikename.setText("书山有路");
        edit.findViewById(R.id.rb_woman).performClick();
        byText(edit.getWindow().getDecorView(), "保存").performClick();
        waitFor(edit::isFinishing);
        assertEquals("书山有路", user("1").getString("nikename"));
        assertEquals(2, user("1").getIntValue("sex"));
        assertEquals("书山有路", text(meTab(), R.id.tv_name));
    }

    /** E1 logged out or expired: the dialog leads to LoginMain; an expired login is forgotten. */
    @Test
    public void loggedOutAndExpiredLoginAskForLogin() {
        View tab = meTab();
        assertEquals("请点击登录", text(tab, R.id.tv_name));
        assertEquals("请先登录账号", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals(LoginMain.class.getName(), shadowOf((Activity) tab.getContext()).getNextStartedActivity().getComponent().getClassName());

        login("13800000001");
        CacheData.setTonken("forgotten");
        meTab();
        waitFor(() -> "登录过期,请重新登录".equals(dialogText()));
        assertFalse(CacheData.getIsLogin());
    }

    private View meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 4)).setup().get();
        return ((HomeMe2Fragment) shownTab(main)).getView();
    }

    private JSONObject user(String id) {
        return server.table("users").stream().filter(u -> id.equals(u.getString("id"))).findFirst().get();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The shown view with this text (a title bar's right text has no id). */
    static View byText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = byText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
    }
}
