/*
 * Robolectric tests that drive the app's "me" area against a local test server: the profile tab,
 * profile editing, following and follower lists, publications, collections, comments, the message
 * centre, settings, invitations, recommended friends, the shortcut menu, and the web-based games
 * and wallet. Each test logs in through the inherited helpers, or deliberately stays logged out or
 * sets an unknown token, then opens a screen, acts on its views, and waits on asynchronous replies
 * with waitFor. Results are checked on the screen and in the server's in-memory tables, which the
 * tests also seed and edit directly. Helpers at the end find the tab's view, a pager's fragment
 * view, a web view, text by id or content, and the latest dialog's message.
 */
package com.zh.tszj.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.MainActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.im.ui.ConversationListActivity;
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
import com.luck.picture.lib.PictureSelectorActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.suke.widget.SwitchButton;
import com.zh.tszj.activity.me.MenuSettingActivity;
import com.zh.tszj.activity.me.MessageDetailsActivity;
import com.zh.tszj.activity.me.MideyPayPasswordActivity;
import com.zh.tszj.activity.me.MyFriendActivity;
import com.zh.tszj.activity.me.MyInvitationActivity;
import com.zh.tszj.activity.me.SystemMsgListActivity;
import com.zh.tszj.activity.me.fragment.CommentForumFragment;
import com.zh.tszj.activity.me.fragment.CommentNewsFragment;
import com.zh.tszj.activity.me.fragment.CommentVideoFragment;
import com.zh.tszj.activity.me.fragment.HomeMe2Fragment;
import com.zh.tszj.activity.me.fragment.PublishDebateFragment;
import com.zh.tszj.activity.me.fragment.PublishForumFragment;
import com.zh.tszj.activity.me.fragment.PublishNewsFragment;
import com.zh.tszj.activity.me.fragment.PublishVideoFragment;
import com.zh.tszj.activity.news.NewsDetailsActivity;
import com.zh.tszj.activity.news.NewsDetailsAllVideoActivity;
import com.zh.tszj.activity.news.model.NewsBean;
import com.zh.tszj.activity.order.MyOrderActivity;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.webview.GameActivity;
import com.zh.tszj.webview.MyWalleActivity;
import com.zh.tszj.webview.PersonalHomepageActivity;
import com.zh.tszj.widget.gallery.PreviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The "me" tab (tab 4 of MainActivity) and the screens it opens. */
public class MeTest extends ServerTest {

    /** The "me" tab draws the cached user, then the server's (saved), and each row opens its screen. */
    @Test
    public void meTabShowsTheProfileAndOpensEachRow() {
        // Renaming user 1 in the server's table before the tab opens means the nickname can only
        // reach the screen through the server reply, not through the login cache.
        login("13800000001");
        user("1").put("nikename", "墨香先生");
        View tab = meTab();
        TextView name = tab.findViewById(R.id.tv_name);
        // The cached user is drawn first, so the name only matches once the server reply has
        // replaced it; the next assertion then checks that the reply was also saved to CacheData.
        waitFor(() -> "墨香先生".equals(name.getText().toString()));
        assertEquals("墨香先生", CacheData.getUser().nikename);
        assertEquals("1", text(tab, R.id.txt_care_num));
        assertEquals("2", text(tab, R.id.txt_fans_num));
        // The expected like count is derived from the seeded data: every praise row owned by user
        // 1 is counted, so adding praise rows for that user changes the expected text without
        // editing this test.
        assertEquals(String.valueOf(server.table("praises").stream().filter(p -> "1".equals(p.getString("owner_id"))).count()),
                text(tab, R.id.txt_thumbs_num));
        // The publication count is expected to be the sum of user 1's rows across the news, posts
        // and discusses tables; for example, one news row, two posts and one debate would give
        // "4".
        assertEquals(String.valueOf(server.table("news").stream().filter(n -> "1".equals(n.getString("user_id"))).count()
                + server.table("posts").stream().filter(n -> "1".equals(n.getString("user_id"))).count()
                + server.table("discusses").stream().filter(n -> "1".equals(n.getString("user_id"))).count()),
                text(tab, R.id.txt_publish_num));

        // The fragment's context is the hosting MainActivity, and its shadow records the intents
        // that taps start.
        Activity main = (Activity) tab.getContext();
        // Each pair is a view id and the activity class that tapping it must start; both game rows
        // start GameActivity and differ only in the URL they pass.
        Object[][] rows = {{R.id.layout_my_order, MyOrderActivity.class}, {R.id.layout_settings, SettingActivity.class},
                {R.id.layout_address_manage, AddressManageActivity.class}, {R.id.layout_about_our, AboutOur2Activity.class},
                {R.id.uImageView, PersonalHomepageActivity.class}, {R.id.lin_publish, PublishDetailsActivity.class},
                {R.id.lin_care, AttentionListActivity.class}, {R.id.lin_fans, FansListActivity.class},
                {R.id.lin_wallet, MyWalleActivity.class}, {R.id.lin_comment, MyCommentActivity.class},
                {R.id.lin_collection, CollectDetailsActivity.class}, {R.id.lin_msg, MessageListActivity.class},
                {R.id.layout_game_showtime, GameActivity.class}, {R.id.layout_game_inherit_road, GameActivity.class},
                {R.id.layout_userInfo, AddUserInfoAct.class}};
        // Each tap starts exactly one activity, and getNextStartedActivity consumes it, so the
        // rows are checked strictly in order and none can leak into the next check.
        for (Object[] row : rows) {
            tap(tab.findViewById((Integer) row[0]));
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            // Only the first game row has its URL extra checked here; the second game's URL is
            // checked when its page loads in gamesAndWalletTalkToTheirPages.
            if (row[0].equals(R.id.layout_game_showtime)) {
                assertEquals(server.baseUrl() + "web/game_home", started.getStringExtra("gameUrl"));
            }
        }
    }

    /** The profile edit: the saved nickname reaches the server and the tab; an empty one is refused. */
    @Test
    public void profileEditSavesThroughTheServer() {
        // Tests in this class log in explicitly when they need a user; without this call the edit
        // screen would have no token to save with.
        login("13800000001");
        AddUserInfoAct edit = Robolectric.setupActivity(AddUserInfoAct.class);
        TextView nikename = edit.findViewById(R.id.et_nikename);
        // A single space is used, so the refusal toast also shows that the screen treats a blank
        // nickname like an empty one.
        nikename.setText(" ");
        // The save button is found by its text because, as byText notes, the title bar's right
        // text has no id.
        byText(edit.getWindow().getDecorView(), "保存").performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        // A refused save must leave the screen open so that the user can correct the nickname.
        assertFalse(edit.isFinishing());

        nikename.setText("书山有路");
        // Choosing the woman radio button is expected to store sex 2 on the server, as checked
        // below.
        edit.findViewById(R.id.rb_woman).performClick();
        byText(edit.getWindow().getDecorView(), "保存").performClick();
        // Saving is asynchronous, and the screen finishing marks the server's reply; the table
        // checks below are only valid after it.
        waitFor(edit::isFinishing);
        assertEquals("书山有路", user("1").getString("nikename"));
        assertEquals(2, user("1").getIntValue("sex"));
        // meTab builds a fresh MainActivity, so this shows that the new nickname survives into a
        // newly drawn tab.
        assertEquals("书山有路", text(meTab(), R.id.tv_name));
    }

    /** The "me" tab logged out or expired: the dialog leads to LoginMain; an expired login is forgotten. */
    @Test
    public void loggedOutAndExpiredLoginAskForLogin() {
        // Nothing logs in first, so the tab draws its logged-out state and opens the login prompt
        // dialog.
        View tab = meTab();
        assertEquals("请点击登录", text(tab, R.id.tv_name));
        assertEquals("请先登录账号", dialogText());
        // Confirming the dialog must start LoginMain from the hosting activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals(LoginMain.class.getName(), shadowOf((Activity) tab.getContext()).getNextStartedActivity().getComponent().getClassName());

        login("13800000001");
        // An unknown token keeps the login flag set locally, but the server rejects it, which is
        // how an expired login is simulated here.
        CacheData.setToken("forgotten");
        meTab();
        waitFor(() -> "登录过期,请重新登录".equals(dialogText()));
        // Besides showing the expiry dialog, the app must clear its login flag.
        assertFalse(CacheData.getIsLogin());
    }

    /** Whom I follow, paged and pulled again, a row opens the homepage, unfollowing reloads the list (now empty). */
    @Test
    public void followingListUnfollowsAndReloads() {
        // Logged out, the list screen shows the login prompt instead of loading; the instance
        // itself is not used again.
        AttentionListActivity loggedOut = Robolectric.setupActivity(AttentionListActivity.class);
        assertEquals("请先登录账号", dialogText());

        login("13800000001");
        // Fifteen extra users (ids 100 to 114) and follows from user 1 are added, each follow with
        // a later create date than the one before, so that with the seeded follow there are
        // sixteen rows.
        for (int i = 0; i < 15; i++) {
            JSONObject u = new JSONObject();
            u.put("id", String.valueOf(100 + i));
            u.put("nikename", "书友" + i);
            server.table("users").add(u);
            JSONObject f = new JSONObject();
            f.put("user_id", "1");
            f.put("target_id", u.getString("id"));
            f.put("create_date", "2024-04-" + (10 + i) + " 10:00:00");
            server.table("follows").add(f);
        }
        AttentionListActivity screen = Robolectric.setupActivity(AttentionListActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The first load stops at fifteen rows, one page, even though sixteen follows exist.
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        pullUp(screen.findViewById(R.id.refreshLayout), list);
        // Pulling up loads the next page, which holds the single remaining row, giving sixteen.
        waitFor(() -> list.getAdapter().getItemCount() == 16);
        // The last row is the earliest-dated of the added follows, which shows that the list is
        // ordered by create date, newest first.
        assertEquals("书友0", text(row(list, 15), R.id.txt_name));
        // getIntValue parses the string ids, so every added follow (targets 100 to 114) is removed
        // and only the seeded follow of user 2 remains.
        server.table("follows").removeIf(f -> f.getIntValue("target_id") >= 100);
        ((SmartRefreshLayout) screen.findViewById(R.id.refreshLayout)).autoRefresh();
        // A refresh must reload from the first page, replacing the sixteen rows with the one that
        // is left rather than appending it.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("竹林听雨", text(row, R.id.txt_name));
        assertEquals("已关注", text(row, R.id.txt_concern));
        tap(row);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(PersonalHomepageActivity.class.getName(), home.getComponent().getClassName());
        // The row passes the followed user's id to the homepage as the "userId" extra.
        assertEquals("2", home.getStringExtra("userId"));

        // Tapping the label in this list unfollows; the empty-data view appearing marks the end of
        // the reload.
        tap(row.findViewById(R.id.txt_concern));
        waitFor(() -> screen.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
        assertEquals("取消关注", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
        // The server's table confirms that the follow from 1 to 2 was deleted, not just hidden in
        // the list.
        assertFalse(server.table("follows").stream().anyMatch(f -> isFollow(f, "1", "2")));
    }

    /** My followers, follow back and unfollow with their labels; an expired login asks again. */
    @Test
    public void followersFollowBackAndUnfollow() {
        login("13800000001");
        FansListActivity screen = Robolectric.setupActivity(FansListActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The seeded data gives user 1 two followers: one not followed back (labelled "follow")
        // and one mutual.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("兰亭序", text(row(list, 0), R.id.txt_name));
        assertEquals("关注", text(row(list, 0), R.id.txt_concern));
        assertEquals("互相关注", text(row(list, 1), R.id.txt_concern));

        // Following back changes the row's label to the mutual label without reloading the whole
        // list.
        tap(row(list, 0).findViewById(R.id.txt_concern));
        waitFor(() -> "互相关注".equals(text(row(list, 0), R.id.txt_concern)));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("follows").stream().anyMatch(f -> isFollow(f, "1", "3")));
        // The same label is then tapped again to unfollow, which restores the plain follow label
        // and deletes the follow row.
        tap(row(list, 0).findViewById(R.id.txt_concern));
        waitFor(() -> "关注".equals(text(row(list, 0), R.id.txt_concern)));
        assertFalse(server.table("follows").stream().anyMatch(f -> isFollow(f, "1", "3")));

        // After an unknown token is set, a tap must show the expiry dialog and leave the server's
        // follow table unchanged.
        CacheData.setToken("forgotten");
        tap(row(list, 0).findViewById(R.id.txt_concern));
        waitFor(() -> "登录过期,请重新登录".equals(dialogText()));
        assertFalse(server.table("follows").stream().anyMatch(f -> isFollow(f, "1", "3")));
    }

    /** My publications: an empty selection is refused, a ticked one and a whole tab are deleted after
     *  their confirm, and the lists reload. */
    @Test
    public void publicationsDeleteSelectedAndAll() {
        login("13800000001");
        PublishDetailsActivity screen = Robolectric.setupActivity(PublishDetailsActivity.class);
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // page waits until the news fragment has a view, because the pager creates its fragments
        // asynchronously.
        View news = page(screen, PublishNewsFragment.class);
        RecyclerView newsList = news.findViewById(R.id.recyclerView);
        waitFor(() -> newsList.getAdapter().getItemCount() == 1);
        // Edit mode switches the title text to "cancel" and shows the delete controls.
        tap(screen.findViewById(R.id.txt_edit));
        assertEquals("取消", text(screen.getWindow().getDecorView(), R.id.txt_edit));
        // Deleting with nothing ticked gives a toast and makes no server call, so the seeded news
        // row 11 remains.
        tap(news.findViewById(R.id.txt_del));
        assertEquals("请选择需要删除的数据", ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("news").stream().anyMatch(n -> "11".equals(n.getString("id"))));

        // Page index 3 holds the video fragment; smooth scrolling is off so the page is set at
        // once.
        pager.setCurrentItem(3, false);
        View video = page(screen, PublishVideoFragment.class);
        RecyclerView videoList = video.findViewById(R.id.recyclerView);
        waitFor(() -> videoList.getAdapter().getItemCount() == 2);
        // Edit mode is per page, so it is turned on again for the video tab.
        tap(screen.findViewById(R.id.txt_edit));
        // The first row's title is kept so that the check after the reload can tell which row was
        // deleted.
        String first = text(row(videoList, 0), R.id.txt_title);
        ((CheckBox) row(videoList, 0).findViewById(R.id.cb_del)).setChecked(true);
        tap(video.findViewById(R.id.txt_del));
        assertEquals("确定要删除已选择的数据？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // Both conditions are needed: a count of one alone would also match if the wrong row had
        // been deleted.
        waitFor(() -> videoList.getAdapter().getItemCount() == 1 && !first.equals(text(row(videoList, 0), R.id.txt_title)));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(server.table("news").stream().anyMatch(n -> first.equals(n.getString("title"))));

        // Page index 1 holds the forum fragment, whose two rows come from user 1's seeded posts.
        pager.setCurrentItem(1, false);
        View forum = page(screen, PublishForumFragment.class);
        RecyclerView forumList = forum.findViewById(R.id.recyclerView);
        waitFor(() -> forumList.getAdapter().getItemCount() == 2);
        tap(screen.findViewById(R.id.txt_edit));
        // Delete-all asks a stronger confirmation and, once confirmed, removes every post by user
        // 1, leaving the empty-data view.
        tap(forum.findViewById(R.id.txt_del_all));
        assertEquals("删除后数据将不可恢复,确定要全部删除？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> forum.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
        assertFalse(server.table("posts").stream().anyMatch(p -> "1".equals(p.getString("user_id"))));
    }

    /** My publications: a small video ticked, then scrolled out of sight to the grid's end and back, is still ticked and is
     *  the one deleted. */
    @Test
    public void aTickedVideoScrolledAwayIsStillDeleted() {
        // Eight small videos (show_type 6, class 5) are added for user 1 with increasing create
        // dates, so together with the two seeded videos the grid holds ten.
        for (int i = 0; i < 8; i++) {
            JSONObject v = new JSONObject();
            v.put("id", String.valueOf(200 + i));
            v.put("class_id", 5);
            v.put("user_id", "1");
            v.put("title", "小视频" + i);
            v.put("link_url", "files/seed/v1.mp4");
            v.put("show_type", 6);
            v.put("create_date", "2024-05-0" + (i + 1) + " 09:00:00");
            server.table("news").add(v);
        }
        login("13800000001");
        PublishDetailsActivity screen = Robolectric.setupActivity(PublishDetailsActivity.class);
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        View video = page(screen, PublishVideoFragment.class);
        RecyclerView list = video.findViewById(R.id.recyclerView);
        // Ten rows are more than the grid shows at once, so the first row's holder can be recycled
        // when the grid scrolls.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        tap(screen.findViewById(R.id.txt_edit));
        String first = text(row(list, 0), R.id.txt_title);
        ((CheckBox) row(list, 0).findViewById(R.id.cb_del)).setChecked(true);
        // lastShown scrolls the grid to its end and back, as the test's comment says, which
        // rebinds the first row.
        lastShown(list);
        // After rebinding, the first row must still show the tick.
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.cb_del)).isChecked());
        tap(video.findViewById(R.id.txt_del));
        assertEquals("确定要删除已选择的数据？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // Exactly one row goes, nine remain, and the server no longer has the first title, so the
        // ticked video was the one deleted.
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        assertFalse(server.table("news").stream().anyMatch(n -> first.equals(n.getString("title"))));
    }

    /** A news item collected in its article shows first in my collections; a ticked one and a whole
     *  tab are removed. */
    @Test
    public void collectionsShowWhatWasCollectedAndRemoveIt() {
        login("13800000001");
        // The article is opened with its id in the "ID" extra, the same extra that the comment
        // rows use below.
        NewsDetailsActivity article = Robolectric.buildActivity(NewsDetailsActivity.class, new Intent().putExtra("ID", "1")).setup().get();
        String title = server.table("news").stream().filter(n -> "1".equals(n.getString("id"))).findFirst().get().getString("title");
        // The collect button is only tapped after the article's title has loaded, so the article
        // is known when collecting.
        waitFor(() -> title.equals(text(article.getWindow().getDecorView(), R.id.id_title)));
        tap(article.findViewById(R.id.iv_collect));
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        CollectDetailsActivity screen = Robolectric.setupActivity(CollectDetailsActivity.class);
        View news = page(screen, PublishNewsFragment.class);
        RecyclerView list = news.findViewById(R.id.recyclerView);
        // Two rows are expected: the seeded collection and the one just made.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The new collection is listed first.
        assertEquals(title, text(row(list, 0), R.id.tv_title));
        tap(screen.findViewById(R.id.txt_edit));
        ((CheckBox) row(list, 0).findViewById(R.id.cb_del)).setChecked(true);
        tap(news.findViewById(R.id.txt_del));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // A collection is matched by target id and type, where type 1 is the news tab, so this
        // checks that the right collect row was deleted on the server.
        assertFalse(server.table("collects").stream().anyMatch(c -> "1".equals(c.getString("target_id")) && c.getIntValue("type") == 1));

        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        View debates = page(screen, PublishDebateFragment.class);
        RecyclerView debateList = debates.findViewById(R.id.recyclerView);
        waitFor(() -> debateList.getAdapter().getItemCount() == 1);
        tap(screen.findViewById(R.id.txt_edit));
        tap(debates.findViewById(R.id.txt_del_all));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(() -> debates.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
        // Delete-all on this tab removes every collect row of type 2.
        assertFalse(server.table("collects").stream().anyMatch(c -> c.getIntValue("type") == 2));
    }

    /** My comments by tab (logged out, the prompt); a news row opens the article, a small video's the short-video pager. */
    @Test
    public void myCommentsOpenWhatWasCommented() {
        // A logged-out visit only shows the login prompt; waitFor is used because the prompt
        // appears asynchronously here.
        Robolectric.setupActivity(MyCommentActivity.class);
        waitFor(() -> "请先登录账号".equals(dialogText()));

        login("13800000001");
        MyCommentActivity screen = Robolectric.setupActivity(MyCommentActivity.class);
        // The news tab is the first page, so its fragment exists without changing the pager.
        RecyclerView news = page(screen, CommentNewsFragment.class).findViewById(R.id.recyclerView);
        waitFor(() -> news.getAdapter().getItemCount() == 2);
        assertEquals("说得好", text(row(news, 0), R.id.txt_comment));
        assertEquals("《论语》中的为学之道", text(row(news, 0), R.id.txt_title));
        // Only the content area of a comment row opens what was commented on; the intent carries
        // the news id in "ID".
        tap(row(news, 0).findViewById(R.id.lin_content));
        Intent article = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1", article.getStringExtra("ID"));

        // The forum tab is the neighbouring page, so its fragment exists by the time page looks
        // for it, without moving the pager.
        RecyclerView forum = page(screen, CommentForumFragment.class).findViewById(R.id.recyclerView);
        waitFor(() -> forum.getAdapter().getItemCount() == 1);
        assertEquals("写得很用心", text(row(forum, 0), R.id.txt_comment));

        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        RecyclerView videos = page(screen, CommentVideoFragment.class).findViewById(R.id.recyclerView);
        waitFor(() -> videos.getAdapter().getItemCount() == 1);
        tap(row(videos, 0).findViewById(R.id.lin_content));
        // The video pager starts after an asynchronous step, so the test waits until an activity
        // has been started before taking it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent pager = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsDetailsAllVideoActivity.class.getName(), pager.getComponent().getClassName());
        // The pager gets a serialized NewsBean whose first video is the commented video, id 9.
        assertEquals("9", ((NewsBean) pager.getSerializableExtra("Bean")).videoList.get(0).id);
    }

    /** The message centre (an expired login asked again), its unread dot, the system notices paged, a notice read (its dot gone,
     *  the server told) with its picture opening the preview; the chat row opens the conversation list. */
    @Test
    public void messageCentreAndSystemNotices() {
        // Fourteen system notices (type 1) are added for user 1; i % 9 keeps the day of month
        // within 1 to 9, so notices 9 to 13 reuse the days of notices 0 to 4.
        for (int i = 0; i < 14; i++) {
            JSONObject m = new JSONObject();
            m.put("id", String.valueOf(100 + i));
            m.put("user_id", "1");
            m.put("type", 1);
            m.put("title", "通知" + i);
            m.put("content", "<p>第" + i + "条</p>");
            m.put("create_date", "2024-05-0" + (i % 9 + 1) + " 09:00:00");
            server.table("messages").add(m);
        }
        // An unknown token is set before any login, so the message centre must reach the server
        // and get the expiry reply.
        CacheData.setToken("forgotten");
        Robolectric.setupActivity(MessageListActivity.class);
        waitFor(() -> "登录过期,请重新登录".equals(dialogText()));
        login("13800000001");
        MessageListActivity centre = Robolectric.setupActivity(MessageListActivity.class);
        RecyclerView kinds = centre.findViewById(R.id.recyclerView);
        // The centre lists two kinds: system notices at row 0 and chats at row 1.
        waitFor(() -> kinds.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, row(kinds, 0).findViewById(R.id.img_msg_new).getVisibility());
        tap(row(kinds, 1));
        // viewed returns the activity that the row started, here the conversation list.
        Activity chats = viewed(centre);
        assertTrue(chats instanceof ConversationListActivity);
        // Its back button must finish the conversation list.
        chats.findViewById(R.id.img_back).performClick();
        assertTrue(chats.isFinishing());
        tap(row(kinds, 0));
        SystemMsgListActivity notices = (SystemMsgListActivity) next(centre);

        RecyclerView list = notices.findViewById(R.id.recyclerView);
        // The first page holds fifteen notices out of seventeen (fourteen added plus three
        // seeded).
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        pullUp(notices.findViewById(R.id.refreshLayout), list);
        // Pulling up appends the remaining two.
        waitFor(() -> list.getAdapter().getItemCount() == 17);
        int at = -1;
        // The seeded notice is found by title because its position depends on how its date sorts
        // among the added ones; the loop condition stops at the first match, and at stays -1 if
        // none matches.
        for (int i = 0; i < 17 && at < 0; i++) {
            at = "端午节活动预告".equals(text(row(list, i), R.id.txt_title)) ? i : -1;
        }
        View row = row(list, at);
        tap(row);
        // The row is fetched again after the tap, since reading a notice must hide its unread dot.
        assertEquals(View.GONE, row(list, at).findViewById(R.id.img_msg_new).getVisibility());
        MessageDetailsActivity details = (MessageDetailsActivity) next(notices);
        waitFor(() -> "端午节活动预告".equals(text(details.getWindow().getDecorView(), R.id.txt_title)));
        // Opening the notice records a read for message 2 and user 1 in the server's table.
        assertTrue(server.table("message_reads").stream().anyMatch(r -> "2".equals(r.getString("message_id")) && "1".equals(r.getString("user_id"))));
        WebView body = details.findViewById(R.id.webview);
        String image = server.baseUrl() + "files/seed/msg2.png";
        // The body is loaded as HTML data, and the picture's relative path must have been expanded
        // into a full server URL.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains(image));
        // The details page exposes a JavaScript bridge named "uHtmlView"; it is called through
        // reflection because its class is not visible to this test.
        Object bridge = shadowOf(body).getJavascriptInterface("uHtmlView");
        try {
            Method onImageClick = bridge.getClass().getMethod("onImageClick", String.class, int.class);
            // setAccessible lets the public method be invoked even if the bridge class itself is
            // not public.
            onImageClick.setAccessible(true);
            idleFor(600);
            // The page would pass a JSON array of image URLs and the index tapped; here that is
            // one image at index 0.
            onImageClick.invoke(bridge, JSON.toJSONString(new String[]{image}), 0);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible bridge method fails the test instead of being ignored.
            throw new AssertionError(e);
        }
        idleFor(100);
        // The image click starts the gallery preview from the details screen.
        Activity preview = next(details);
        assertTrue(preview instanceof PreviewActivity);
    }

    /** Settings: each row opens its screen; logging out forgets the login. */
    @Test
    public void settingsOpenTheirScreensAndLogOut() {
        login("13800000001");
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        // Each pair is a settings row id and the activity class that tapping it must start,
        // checked in order as in the tab test.
        Object[][] rows = {{R.id.layout_pay_pwd, MideyPayPasswordActivity.class}, {R.id.layout_invitation, MyInvitationActivity.class},
                {R.id.layout_friend, MyFriendActivity.class},
                {R.id.layout_menu, MenuSettingActivity.class}};
        for (Object[] row : rows) {
            tap(settings.findViewById((Integer) row[0]));
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        // The exit row asks for confirmation first; confirming must clear the login flag and
        // finish the settings screen.
        tap(settings.findViewById(R.id.layout_exit));
        assertEquals("确定退出当前账号？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertFalse(CacheData.getIsLogin());
        assertTrue(settings.isFinishing());
    }

    /** My invitation code, copied to the clipboard. */
    @Test
    public void invitationCodeIsCopied() {
        login("13800000001");
        MyInvitationActivity invitation = Robolectric.setupActivity(MyInvitationActivity.class);
        // The code comes from the seeded data for user 1.
        assertEquals("TSZJ0001", text(invitation.getWindow().getDecorView(), R.id.tv_my_code));
        tap(invitation.findViewById(R.id.tv_copy));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) invitation.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must hold exactly the shown code.
        assertEquals("TSZJ0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The friends I recommended, their count and my earnings; an expired login hides the list. */
    @Test
    public void recommendedFriendsAndEarnings() {
        login("13800000001");
        MyFriendActivity friends = Robolectric.setupActivity(MyFriendActivity.class);
        RecyclerView list = friends.findViewById(R.id.recyclerView);
        // Two recommended friends are listed from the seeded data.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The count and the earnings come in a reply of their own.
        waitFor(() -> !text(friends.getWindow().getDecorView(), R.id.tv_friend).isEmpty());
        // The count comes from the same seeded data as the two rows, shown with its unit suffix.
        assertEquals("2 个", text(friends.getWindow().getDecorView(), R.id.tv_friend));
        // The earnings are shown as a decimal number followed by the currency text.
        assertEquals("200.0 元", text(friends.getWindow().getDecorView(), R.id.tv_shouyi_y));
        assertEquals("兰亭序", text(row(list, 0), R.id.tv_name));

        // With an unknown token, the screen hides the list (INVISIBLE, not GONE) and shows the
        // expiry toast instead of a dialog.
        CacheData.setToken("forgotten");
        MyFriendActivity expired = Robolectric.setupActivity(MyFriendActivity.class);
        waitFor(() -> expired.findViewById(R.id.recyclerView).getVisibility() == View.INVISIBLE);
        assertEquals("登录过期,请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /** The shortcut menu: the fourteen defaults, six of them on; seven are refused; six are saved and shown again. */
    @Test
    public void shortcutMenuNeedsSixAndKeepsTheChoice() {
        // The menu is opened without logging in, so its defaults and saved choices are kept
        // locally.
        MenuSettingActivity menu = Robolectric.setupActivity(MenuSettingActivity.class);
        RecyclerView list = menu.findViewById(R.id.recyclerView);
        // The defaults have fourteen entries, and the first six are on, so row 0 is on and row 6
        // is off.
        assertEquals(14, list.getAdapter().getItemCount());
        assertTrue(((SwitchButton) row(list, 0).findViewById(R.id.sc_checked)).isChecked());
        assertFalse(((SwitchButton) row(list, 6).findViewById(R.id.sc_checked)).isChecked());
        assertEquals("我的评论", text(row(list, 6), R.id.txt_menu_name));

        ((SwitchButton) row(list, 6).findViewById(R.id.sc_checked)).toggle();
        // The test lets 500 ms pass before saving.
        idleFor(500);
        tap(byText(menu.getWindow().getDecorView(), "保存"));
        // Saving with seven on is refused with a toast, and the screen stays open.
        assertEquals("当前配置必须选择六项", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        ((SwitchButton) row(list, 0).findViewById(R.id.sc_checked)).toggle();
        idleFor(500);
        tap(byText(menu.getWindow().getDecorView(), "保存"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isFinishing());

        // A new instance reads back the saved choice: row 0 off and row 6 on.
        RecyclerView again = Robolectric.setupActivity(MenuSettingActivity.class).findViewById(R.id.recyclerView);
        assertEquals(14, again.getAdapter().getItemCount());
        assertFalse(((SwitchButton) row(again, 0).findViewById(R.id.sc_checked)).isChecked());
        assertTrue(((SwitchButton) row(again, 6).findViewById(R.id.sc_checked)).isChecked());
    }

    /** The games and the wallet: the pages load from the stand-in and get the token; the game's bridge uploads a
     *  picked picture for the page, opens the login and the app's screens, and goes back. */
    @Test
    public void gamesAndWalletTalkToTheirPages() throws IOException {
        // Both pages need a login because the token is handed to them after loading.
        login("13800000001");
        MyWalleActivity wallet = Robolectric.setupActivity(MyWalleActivity.class);
        WebView walletPage = webView(wallet);
        // finishLoading ends the load by hand, which is what triggers the app to pass the token to
        // the page.
        assertEquals(server.baseUrl() + "web/my_wallet", finishLoading(walletPage));
        // The token is passed by evaluating getInfo with the token quoted as a string.
        assertEquals("getInfo('" + CacheData.getToken() + "')", shadowOf(walletPage).getLastEvaluatedJavascript());

        View tab = meTab();
        tap(tab.findViewById(R.id.layout_game_showtime));
        GameActivity game = (GameActivity) next((Activity) tab.getContext());
        WebView page = webView(game);
        String url = finishLoading(page);
        assertEquals(server.baseUrl() + "web/game_home", url);
        assertEquals("getInfo('" + CacheData.getToken() + "')", shadowOf(page).getLastEvaluatedJavascript());
        // The page's HTML is fetched directly from the server to check that it has the hooks the
        // app relies on: the upload call and the addFile and getInfo functions.
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            String html = r.body().string();
            assertTrue(html.contains("android.upImg()") && html.contains("function addFile") && html.contains("function getInfo"));
        }

        // The bridge registered as "android" is the GameActivity itself, so its methods are called
        // directly.
        GameActivity bridge = (GameActivity) shadowOf(page).getJavascriptInterface("android");
        // The upload count is taken first, so the new upload is the row at this index.
        int uploads = server.table("uploads").size();
        bridge.upImg();
        // upImg starts the picture picker for a result; the recorded intent is reused below to
        // return the result to the game.
        ShadowActivity.IntentForResult open = shadowOf(game).getNextStartedActivityForResult();
        // The picker is built with the game's own intent so that it runs with the game's options.
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, open.intent).setup().get();
        File file = File.createTempFile("pick", ".png");
        // A resource image from the app's sources is copied to a temp file to act as the picked
        // picture.
        Files.copy(Paths.get("src/main/res/mipmap-xhdpi/ic_touxiang.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The picker itself starts another activity for a result; answering it with the file URI
        // lets the picker finish with its own result.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        waitFor(picker::isFinishing);
        // The picker's result code and intent are handed to the game as the answer to its request.
        shadowOf(game).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The upload is asynchronous; the page receives the file through addFile once the server
        // has stored it.
        waitFor(() -> shadowOf(page).getLastEvaluatedJavascript().startsWith("addFile("));
        assertEquals(uploads + 1, server.table("uploads").size());
        // The URL passed to the page contains the name that the server stored for the upload.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("files/" + server.table("uploads").get(uploads).getString("name")));

        // The test lets 600 ms pass before calling the bridge again.
        idleFor(600);
        bridge.jumpLogin("");
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(LoginMain.class.getName(), login.intent.getComponent().getClassName());
        // jumpLogin opens LoginMain for a result with the action "return".
        assertEquals("return", login.intent.getAction());
        bridge.jumpAPP(4);
        Intent shop = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shop.getComponent().getClassName());
        // jumpAPP(4) opens MainActivity with "index" 3 and closes the game; the default of 0 in
        // the lookup would fail the check if the extra were missing.
        assertEquals(3, shop.getIntExtra("index", 0));
        assertTrue(game.isFinishing());

        // The second game row opens the identify page in a new GameActivity.
        tap(tab.findViewById(R.id.layout_game_inherit_road));
        GameActivity identify = (GameActivity) next((Activity) tab.getContext());
        assertEquals(server.baseUrl() + "web/game_identify", shadowOf(webView(identify)).getLastLoadedUrl());
        ((GameActivity) shadowOf(webView(identify)).getJavascriptInterface("android")).backAction();
        assertTrue(identify.isFinishing());
    }

    /** Back in a game goes one page back in its history, and on its first page closes the screen. */
    @Test
    public void backInAGameGoesOnePageBack() {
        login("13800000001");
        View tab = meTab();
        tap(tab.findViewById(R.id.layout_game_showtime));
        GameActivity game = (GameActivity) next((Activity) tab.getContext());
        WebView page = webView(game);
        // The current URL is the game's home page, as loaded when the screen opened.
        String home = page.getUrl();
        // Three pages visited, as the web view records them.
        for (String url : new String[] {home, server.baseUrl() + "web/game_identify", home}) {
            shadowOf(page).pushEntryToHistory(url);
        }
        // Each back press moves one entry back: from the second home to identify, then to the
        // first home.
        game.onBackPressed();
        assertEquals(server.baseUrl() + "web/game_identify", page.getUrl());
        game.onBackPressed();
        assertEquals(home, page.getUrl());
        // On the first page, one more back press closes the screen instead of going back.
        assertFalse(game.isFinishing());
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    /**
     * The web view is the first child of the screen's container with id layout, which both the
     * wallet and the game screens use.
     */
    private static WebView webView(Activity screen) {
        return (WebView) ((ViewGroup) screen.findViewById(R.id.layout)).getChildAt(0);
    }

    /** The page's load ends as the web view would report it; gives its address. */
    private static String finishLoading(WebView page) {
        // The shadow records the last loaded URL but does not finish loading, so the client's
        // onPageFinished is called by hand.
        String url = shadowOf(page).getLastLoadedUrl();
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // The test lets 100 ms pass so that work posted from onPageFinished runs before the caller
        // checks the evaluated script.
        idleFor(100);
        return url;
    }

    /** The page of a tabbed screen that this fragment class shows, once it is there. */
    private static View page(FragmentActivity screen, Class<?> fragment) {
        // The short idle lets a pager change start creating its fragments before the wait begins.
        idleFor(100);
        // The fragment must exist and have its view, since the callers look up views inside it at
        // once.
        waitFor(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> fragment.isInstance(f) && f.getView() != null));
        // The first fragment of the class is returned; it is non-null because the wait above
        // succeeded.
        return screen.getSupportFragmentManager().getFragments().stream().filter(fragment::isInstance).findFirst().get().getView();
    }

    private static boolean isFollow(JSONObject f, String user, String target) {
        // A follow row is matched on both ids as strings; for example, isFollow(f, "1", "3") holds
        // only for user 1 following user 3.
        return user.equals(f.getString("user_id")) && target.equals(f.getString("target_id"));
    }

    private View meTab() {
        // Each call builds a new MainActivity, so the tab is drawn from whatever the cache and
        // server hold at that moment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.tv_me));
        // shownTab gives the fragment that the tab tap selected, which must be HomeMe2Fragment.
        return ((HomeMe2Fragment) shownTab(main)).getView();
    }

    private JSONObject user(String id) {
        // The lookup throws NoSuchElementException if no user has this id, failing the test.
        return server.table("users").stream().filter(u -> id.equals(u.getString("id"))).findFirst().get();
    }

    static String text(View parent, int id) {
        // The view with this id must be a TextView, or the cast fails.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The shown view with this text (a title bar's right text has no id). */
    static View byText(View root, String text) {
        // The search is depth-first and takes children in order, so the first shown TextView with
        // exactly this text wins; hidden views are skipped even if their text matches.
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
        // Null means no shown view had the text; callers that click it would then fail with a
        // NullPointerException.
        return null;
    }

    static String dialogText() {
        // An empty string stands for no dialog yet, so waitFor can poll this safely before any
        // dialog appears.
        return ShadowDialog.getLatestDialog() == null ? "" : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
    }
}
