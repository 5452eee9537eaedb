package com.zh.tszj.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.MainActivity;
import com.zh.tszj.activity.forum.activity.ForumHomeActivity;
import com.zh.tszj.activity.forum.fragment.ForumMeFragment;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.me.MideyLoginPasswordActivity;
import com.zh.tszj.activity.me.MideyPayPasswordActivity;
import com.zh.tszj.activity.news.NewsDetailsActivity;
import com.zh.tszj.activity.news.NewsDetailsVideoActivity;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.pay.SetPayPwdDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login and account: logging in, the login prompt, logout, the login and pay passwords. */
public class LoginTest extends ServerTest {

    /** A caller with no action (sending a comment on a video news) gets MainActivity after the login. */
    @Test
    public void loginStoresTokenAndUserAndOpensMainWithoutAction() {
        NewsDetailsVideoActivity video = Robolectric.buildActivity(NewsDetailsVideoActivity.class,
                new Intent().putExtra("ID", "4")).setup().get();
        type(video, R.id.edit_comment, "好");
        video.findViewById(R.id.tv_send).performClick();
        LoginMain login = (LoginMain) next(video);

        logIn(login, "13800000001", "123456");
        assertTrue(CacheData.getIsLogin());
        assertEquals("1", CacheData.getUser().id);
        assertEquals("墨香居士", CacheData.getUser().nikename);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** The login's checked mistakes: the server's message shows and the screen stays, logged out. */
    @Test
    public void wrongPasswordUnknownPhoneAndEmptyFieldKeepTheScreen() {
        LoginMain login = Robolectric.buildActivity(LoginMain.class, new Intent().setAction("return")).setup().get();
        tryLogin(login, "13800000001", "654321", "账号或密码错误");
        tryLogin(login, "13900000009", "123456", "该手机号未注册");
        tryLogin(login, "13800000001", "", "请输入手机号和密码");
        assertFalse(login.isFinishing());
        assertFalse(CacheData.getIsLogin());
    }

    /** Commenting logged out shows the prompt, LoginMain returns to the article, the comment goes. */
    @Test
    public void commentAsksForLoginThenGoesThrough() {
        NewsDetailsActivity news = Robolectric.buildActivity(NewsDetailsActivity.class, new Intent().putExtra("ID", "1")).setup().get();
        type(news, R.id.edit_comment, "学而时习之");
        news.findViewById(R.id.tv_send).performClick();
        assertEquals("请您先登录账号", dialogText(R.id.tv_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();

        LoginMain login = (LoginMain) next(news);
        assertEquals("return", login.getIntent().getAction());
        logIn(login, "13800000002", "123456");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        int before = server.table("news_comments").size();
        sendComment(news);
        JSONObject c = server.table("news_comments").get(before);
        assertEquals("学而时习之", c.getString("content"));
        assertEquals("2", c.getString("user_id"));
    }

    /** Commenting, expired: the server does not know the kept token, so it answers 101 and the article
     *  opens LoginMain; after the login the comment goes. */
    @Test
    public void expiredTokenOpensLoginThenTheCommentGoes() {
        login("13800000001");
        CacheData.setToken("forgotten");

        NewsDetailsActivity news = Robolectric.buildActivity(NewsDetailsActivity.class, new Intent().putExtra("ID", "1")).setup().get();
        type(news, R.id.edit_comment, "温故而知新");
        news.findViewById(R.id.tv_send).performClick();
        waitFor(() -> shadowOf(news).peekNextStartedActivity() != null);
        LoginMain login = (LoginMain) next(news);
        logIn(login, "13800000001", "123456");

        int before = server.table("news_comments").size();
        sendComment(news);
        assertEquals("1", server.table("news_comments").get(before).getString("user_id"));
    }

    /** The forum's login prompt and LoginMain "forum" return to the forum home; its "me" tab's
     *  logout clears the login, and logging in again returns to the forum home. */
    @Test
    public void logoutFromForumMeTabThenLoginAgainReturnsToForum() {
        ForumHomeActivity first = Robolectric.setupActivity(ForumHomeActivity.class);
        first.findViewById(R.id.iv_me).performClick();
        assertEquals("请您先登录账号", dialogText(R.id.tv_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        LoginMain prompted = (LoginMain) next(first);
        logIn(prompted, "13800000001", "123456");
        ForumMeFragment me = meTab((ForumHomeActivity) next(prompted));
        Activity home = me.getActivity();
        me.getView().findViewById(R.id.tv_exit).performClick();
        assertEquals("确定退出当前账号？", dialogText(R.id.tv_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();

        assertFalse(CacheData.getIsLogin());
        assertEquals("", CacheData.getUser().id);
        assertTrue(home.isFinishing());
        LoginMain login = (LoginMain) next(home);
        assertEquals("forum", login.getIntent().getAction());
        logIn(login, "13800000001", "123456");
        assertTrue(next(login) instanceof ForumHomeActivity);
    }

    /** The login password changed from the forum "me" tab; the old one no longer logs in, the new one does. */
    @Test
    public void changeLoginPasswordFromForumMeTab() {
        login("13800000002");
        ForumMeFragment me = meTab(Robolectric.setupActivity(ForumHomeActivity.class));
        me.getView().findViewById(R.id.layout_modify).performClick();
        MideyLoginPasswordActivity pwd = (MideyLoginPasswordActivity) next(me.getActivity());
        type(pwd, R.id.et_password, "abcdef");
        type(pwd, R.id.et_password1, "abcdef");
        pwd.findViewById(R.id.tv_comment_pwd).performClick();
        waitFor(pwd::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        LoginMain login = Robolectric.buildActivity(LoginMain.class, new Intent().setAction("return")).setup().get();
        tryLogin(login, "13800000002", "123456", "账号或密码错误");
        logIn(login, "13800000002", "abcdef");
    }

    /** A first pay password through SetPayPwdDialog, then a new one with the SMS code. */
    @Test
    public void setPayPasswordThenChangeItWithSmsCode() {
        login("13800000002");
        MideyPayPasswordActivity pay = Robolectric.buildActivity(MideyPayPasswordActivity.class, new Intent()).setup().get();
        assertEquals("13800000002", ((TextView) pay.findViewById(R.id.tv_phone)).getText().toString());

        SetPayPwdDialog dialog = new SetPayPwdDialog(pay);
        dialog.initView(pay);
        boolean[] done = {false};
        dialog.showDialog(v -> done[0] = true);
        type(dialog, R.id.et_pwd, "888888");
        type(dialog, R.id.et_pwd1, "888888");
        dialog.findViewById(R.id.tv_comment_pwd).performClick();
        waitFor(() -> done[0] && !dialog.isShowing());
        JSONObject user = server.table("users").get(1);
        assertEquals("888888", user.getString("exchange_pwd"));

        String code = requestSmsCode(pay, user);
        type(pay, R.id.et_yzm, code);
        type(pay, R.id.et_new_pwd, "135790");
        pay.findViewById(R.id.tv_comment).performClick();
        waitFor(pay::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("135790", user.getString("exchange_pwd"));
    }

    /** The password changes' checked mistakes: a wrong SMS code is refused and the pay password stays; a login
     *  password change the server refuses (the number changed elsewhere) changes nothing; both keep the login. */
    @Test
    public void refusedPasswordChangesKeepTheLogin() {
        login("13800000001");
        MideyPayPasswordActivity pay = Robolectric.buildActivity(MideyPayPasswordActivity.class, new Intent()).setup().get();
        JSONObject user = server.table("users").get(0);
        String code = requestSmsCode(pay, user);
        type(pay, R.id.et_yzm, code.equals("111111") ? "222222" : "111111");
        type(pay, R.id.et_new_pwd, "135790");
        pay.findViewById(R.id.tv_comment).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("666666", user.getString("exchange_pwd"));
        assertFalse(pay.isFinishing());
        assertTrue(CacheData.getIsLogin());

        user.put("tel", "13900000001");
        MideyLoginPasswordActivity pwd = Robolectric.setupActivity(MideyLoginPasswordActivity.class);
        type(pwd, R.id.et_password, "abcdef");
        type(pwd, R.id.et_password1, "abcdef");
        pwd.findViewById(R.id.tv_comment_pwd).performClick();
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("123456", user.getString("password"));
        assertFalse(pwd.isFinishing());
        assertTrue(CacheData.getIsLogin());
        assertEquals("1", CacheData.getUser().id);
    }

    /*------------------------------ steps ------------------------------*/

    /** Types into the login screen, taps login and waits until it leaves. */
    private static void logIn(LoginMain login, String tel, String password) {
        type(login, R.id.et_tel, tel);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
    }

    /** A login that must fail with the given message, leaving the screen open. */
    private static void tryLogin(LoginMain login, String tel, String password, String message) {
        type(login, R.id.et_tel, tel);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.tv_login).performClick();
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    /** The logged-in forum home's "me" tab, tapped and showing the user. */
    private static ForumMeFragment meTab(ForumHomeActivity home) {
        home.findViewById(R.id.iv_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ForumMeFragment me = (ForumMeFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ForumMeFragment).findFirst().get();
        TextView name = me.getView().findViewById(R.id.tv_name);
        waitFor(() -> CacheData.getUser().nikename.equals(name.getText().toString()));
        return me;
    }

    /** Taps "get code" and waits for the server's code (the SMS the user would read). */
    private static String requestSmsCode(MideyPayPasswordActivity pay, JSONObject user) {
        pay.findViewById(R.id.tv_get_yzm).performClick();
        waitFor(() -> user.getString("msgCode") != null && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        return user.getString("msgCode");
    }

    /** Sends the typed comment again (past the double-tap guard) and waits for the list to reload. */
    private void sendComment(NewsDetailsActivity news) {
        int before = server.table("news_comments").size();
        idleFor(600);
        news.findViewById(R.id.tv_send).performClick();
        waitFor(() -> server.table("news_comments").size() == before + 1
                && ((EditText) news.findViewById(R.id.edit_comment)).getText().length() == 0);
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }
}
