/*
 * Runs the forum screens against the test server inherited from ServerTest and checks what they
 * show against that server's tables, so most expected counts and titles come from the seed rows
 * rather than fixed numbers. Each test sets the login state, builds a screen with Robolectric,
 * waits on a condition over adapter counts, the login flag or finishing state, then checks texts,
 * toasts, dialogs and the action of the next started activity. CacheData is shared by the direct
 * ForumAPI calls and the screens: a test logs in, posts or likes through the API with that token,
 * then clears or overwrites the cache before building the screen it checks. The private helpers at
 * the end find tabs in the fragment manager, find navigation-bar children by position or label,
 * drive the picture picker through its result intents, and count likes and comments by filtering
 * server rows.
 */
package com.zh.tszj.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.view.UNavigationBar;
import com.luck.picture.lib.PictureSelectorActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;
import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.forum.ForumAPI;
import com.zh.tszj.activity.forum.activity.AddCartActivity;
import com.zh.tszj.activity.forum.activity.BannerInfoActivity;
import com.zh.tszj.activity.forum.activity.CommentListActivity;
import com.zh.tszj.activity.forum.activity.ForumHomeActivity;
import com.zh.tszj.activity.forum.activity.ForumListActivity;
import com.zh.tszj.activity.forum.activity.LikeListActivity;
import com.zh.tszj.activity.forum.fragment.ForumMeFragment;
import com.zh.tszj.activity.forum.fragment.HomeForumFragment;
import com.zh.tszj.activity.forum.model.AdvBean;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.me.MideyLoginPasswordActivity;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.other.GlideImageLoader2;
import com.zh.tszj.webview.ForumWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The forum half: its home, a circle's posts, a post's page, writing a post, its "me" tab and lists. */
public class ForumTest extends ServerTest {

    /** Banner, circles and hot posts (most liked first, then newest); a pull shows a new post. */
    @Test
    public void homeTabShowsBannerCirclesAndHotPostsAndRefreshes() {
        ForumHomeActivity home = Robolectric.setupActivity(ForumHomeActivity.class);
        View tab = homeTab(home);
        RecyclerView posts = tab.findViewById(R.id.recyclerView);
        GridView circles = tab.findViewById(R.id.gridView);
        // The Banner's first child is cast to ViewPager. The wait compares that pager's adapter
        // count with the carousel rows whose place is "post", so three such rows need three
        // slides.
        ViewPager banner = (ViewPager) ((Banner) tab.findViewById(R.id.top_banner)).getChildAt(0);
        // Counted once, before the wait, from the table the home tab is expected to load.
        long slides = server.table("carousels").stream().filter(c -> "post".equals(c.getString("place"))).count();
        // All three loads are waited on together so that no later assertion reads a list that is
        // still empty. The null check is needed because the pager has no adapter before the banner
        // is given its images.
        waitFor(() -> posts.getAdapter().getItemCount() == server.table("posts").size()
                && circles.getAdapter().getCount() == server.table("post_classes").size()
                && banner.getAdapter() != null && banner.getAdapter().getCount() == slides);
        // The assertions that follow read laid-out children through getChildAt, not adapter data,
        // so a short idle comes first.
        idleFor(100);
        assertEquals("书法圈", text(circles.getChildAt(0), R.id.tv_name));
        // The table's first post is expected as the first hot row.
        JSONObject top = server.table("posts").get(0);
        View first = row(posts, 0);
        assertEquals(top.getString("title"), text(first, R.id.tv_title));
        // The expected labels are built from live counts, so three praise rows of kind "post" for
        // post 1 give "3点赞".
        assertEquals(likes("1") + "点赞", text(first, R.id.tv_count_look));
        assertEquals(comments("1") + "评论", text(first, R.id.tv_count_comment));
        assertEquals(top.getString("create_time"), text(first, R.id.tv_date));

        // Another user's new post: after the liked ones, first of those without likes.
        login("13800000002");
        // Goes to circle "2" as the user just logged in.
        addPost("新帖一则", "2");
        CacheData.clearData();
        // The new post has no likes, so it should sit right after every liked post. With two liked
        // posts it is expected at row 2.
        long liked = server.table("posts").stream().filter(p -> likes(p.getString("id")) > 0).count();
        ((SmartRefreshLayout) tab.findViewById(R.id.refreshLayout)).autoRefresh();
        waitFor(() -> posts.getAdapter().getItemCount() == server.table("posts").size());
        assertEquals("新帖一则", text(row(posts, (int) liked), R.id.tv_title));

        // Logged out, writing a post asks for the login first.
        tap(home.findViewById(R.id.iv_add));
        // The home tab is expected to be logged out here after clearData, so the add button brings
        // the prompt instead of the editor.
        assertEquals("请您先登录账号", dialogText());
        // The prompt's confirm button is tv_sure. Pressing it should start LoginMain with action
        // "forum", which differs from the "return" used when a circle list asks.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals("forum", ((LoginMain) next(home)).getIntent().getAction());
    }

    /** A circle's posts, 15 a page, newest first; a refresh goes back to page 1; logged out, no writing. */
    @Test
    public void aCircleListsItsPostsPageByPage() {
        login("13800000003");
        // Fifteen posts fill one page exactly. With the single post the circle already has (see
        // the wait for 1 row in the writing test), a second page holds one row, which is why the
        // waits expect 15 and then 16.
        for (int i = 1; i <= 15; i++) {
            addPost("习作" + i, "1");
        }
        // The end of this test expects the login prompt, so the circle is opened after the cache
        // is cleared.
        CacheData.clearData();
        ForumListActivity list = openCircle(Robolectric.setupActivity(ForumHomeActivity.class));
        UNavigationBar bar = list.findViewById(R.id.uNavigationBar);
        // barTitle reads the navigation bar's child at index 2.
        assertEquals("书法圈", barTitle(list));
        RecyclerView posts = list.findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = list.findViewById(R.id.refreshLayout);
        waitFor(() -> posts.getAdapter().getItemCount() == 15);
        // Newest first means the last of the fifteen posts heads the list.
        assertEquals("习作15", text(row(posts, 0), R.id.tv_title));
        pullUp(refresh, posts);
        waitFor(() -> posts.getAdapter().getItemCount() == 16);
        // The table's first post is the oldest one in this circle, so it closes the second page.
        assertEquals(server.table("posts").get(0).getString("title"), text(lastShown(posts), R.id.tv_title));
        refresh.autoRefresh();
        // A refresh replaces the rows with page 1 instead of adding to them, so the count falls
        // back from 16 to 15.
        waitFor(() -> posts.getAdapter().getItemCount() == 15);

        // Child 3 of the bar is the write button, the same one that opens the editor in the
        // writing test.
        tap(bar.getChildAt(3));
        assertEquals("请您先登录账号", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // A circle list asks LoginMain for "return", unlike the home tab's "forum".
        assertEquals("return", ((LoginMain) next(list)).getIntent().getAction());
    }

    /** A hot post opens ForumWebActivity, whose page the server builds from that post. */
    @Test
    public void aHotPostOpensItsPage() throws IOException {
        ForumHomeActivity home = Robolectric.setupActivity(ForumHomeActivity.class);
        RecyclerView posts = homeTab(home).findViewById(R.id.recyclerView);
        waitFor(() -> posts.getAdapter().getItemCount() > 0);
        row(posts, 0).performClick();
        ForumWebActivity web = (ForumWebActivity) next(home);
        // The action carries the post id of the first hot row.
        assertEquals("1", web.getIntent().getAction());
        // The page is fetched again from the URL the WebView loaded, so the checks run on the
        // server's HTML and not on a rendered view.
        String page = page(web);
        assertTrue(page.contains("<h1>临《兰亭序》一月心得</h1>"));
        assertTrue(page.contains("<p>每天临帖一小时，笔力渐长。</p><p>结字要疏密得当。</p>"));
        // The cover src is the server's base URL joined with the seed path, so the page uses
        // absolute image URLs.
        assertTrue(page.contains("src=\"" + server.baseUrl() + "files/seed/post1.png\""));
    }

    /** From a circle, a post of two paragraphs with a picked and uploaded cover goes out, and the circle shows it. */
    @Test
    public void aPostWrittenInACircleShowsThere() throws IOException {
        login("13800000001");
        ForumListActivity list = openCircle(Robolectric.setupActivity(ForumHomeActivity.class));
        RecyclerView posts = list.findViewById(R.id.recyclerView);
        // Circle 1 has a single post before this one is written.
        waitFor(() -> posts.getAdapter().getItemCount() == 1);
        tap(((UNavigationBar) list.findViewById(R.id.uNavigationBar)).getChildAt(3));
        AddCartActivity add = (AddCartActivity) next(list);
        // The editor's action is the circle id, which is later stored as class_id 1.
        assertEquals("1", add.getIntent().getAction());
        LinearLayout rows = add.findViewById(R.id.layout_content);
        TextView more = add.findViewById(R.id.tv_add);

        // Rows come and go: at three the button hides, removing one brings it back.
        tap(more);
        // The editor starts with one row, so two taps make three. At three the add button hides.
        tap(more);
        assertEquals(View.GONE, more.getVisibility());
        assertEquals("第三段", text(rows.getChildAt(2), R.id.tv_count));
        rows.getChildAt(2).findViewById(R.id.iv_close).performClick();
        assertEquals(View.VISIBLE, more.getVisibility());
        // The button's label names the paragraph a tap would add: removing the third row makes it
        // "第三段" again, and removing the second makes it "第二段".
        assertEquals("第三段", more.getText().toString());
        rows.getChildAt(1).findViewById(R.id.iv_close).performClick();
        assertEquals("第二段", more.getText().toString());
        // Back to two rows, whose text fields are filled below.
        tap(more);

        ((EditText) add.findViewById(R.id.ed_title)).setText("行书练习");
        // pickImage returns the full URL of the uploaded file, which should become cover_image_1.
        String cover = pickImage(add, rows.getChildAt(0).findViewById(R.id.iv_img));
        ((EditText) rows.getChildAt(0).findViewById(R.id.ed_text)).setText("第一段的字");
        ((EditText) rows.getChildAt(1).findViewById(R.id.ed_text)).setText("第二段的字");
        // The new post is expected at this index, right after the existing rows.
        int before = server.table("posts").size();
        tap(barText(add, "发布"));
        waitFor(add::isFinishing);
        // The success toast is checked only after the editor finishes, so it is the toast raised
        // on the server's reply.
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        JSONObject post = server.table("posts").get(before);
        assertEquals("行书练习", post.getString("title"));
        assertEquals(1, post.getIntValue("class_id"));
        // user_id is the logged-in user, not a value typed into the screen.
        assertEquals("1", post.getString("user_id"));
        assertEquals(cover, post.getString("cover_image_1"));
        assertEquals("第二段的字", post.getString("content_2"));

        // The circle list shows the new post once the editor has closed, and newest first puts it
        // at row 0.
        waitFor(() -> posts.getAdapter().getItemCount() == 2);
        assertEquals("行书练习", text(row(posts, 0), R.id.tv_title));
    }

    /** A paragraph removed after a refused send is not published with the post. */
    @Test
    public void aRemovedParagraphIsNotPublished() throws IOException {
        AddCartActivity add = newPost();
        LinearLayout rows = add.findViewById(R.id.layout_content);
        // One tap gives two rows: the one kept and the one removed later.
        tap(add.findViewById(R.id.tv_add));
        ((EditText) add.findViewById(R.id.ed_title)).setText("草书");
        ((EditText) rows.getChildAt(0).findViewById(R.id.ed_text)).setText("留下的段");
        ((EditText) rows.getChildAt(1).findViewById(R.id.ed_text)).setText("删掉的段");
        tap(barText(add, "发布"));
        // The first send is refused for the missing cover before anything goes out, while both
        // paragraphs are still filled.
        assertEquals("请选择封面图", ShadowToast.getTextOfLatestToast());
        rows.getChildAt(1).findViewById(R.id.iv_close).performClick();
        // Row 0's picker is used after the removal, so only one row remains.
        pickImage(add, rows.getChildAt(0).findViewById(R.id.iv_img));
        int before = server.table("posts").size();
        tap(barText(add, "发布"));
        waitFor(add::isFinishing);
        JSONObject post = server.table("posts").get(before);
        assertEquals("留下的段", post.getString("content_1"));
        // The removed row's text must not survive from the refused attempt. content_2 comes back
        // as the empty string.
        assertEquals("", post.getString("content_2"));
    }

    /** A post's checks in the code's order (title, cover, text), nothing sent; cancel asks; Back twice leaves. */
    @Test
    public void aPostNeedsTitleCoverAndTextInThatOrder() throws IOException {
        AddCartActivity add = newPost();
        int before = server.table("posts").size();
        tap(barText(add, "发布"));
        assertEquals("请输入标题，标题不能为空...", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.ed_title)).setText("无图");
        tap(barText(add, "发布"));
        assertEquals("请选择封面图", ShadowToast.getTextOfLatestToast());
        // findViewById returns the first iv_img, which is the single row's image.
        pickImage(add, add.findViewById(R.id.iv_img));
        tap(barText(add, "发布"));
        assertEquals("请输入内容，内容不能为空...", ShadowToast.getTextOfLatestToast());
        // The idle lets any request that was wrongly started reach the server before the count is
        // checked.
        idleFor(500);
        // None of the three refused sends may add a post.
        assertEquals(before, server.table("posts").size());

        tap(barText(add, "取消"));
        assertEquals("确定退出编辑页？", dialogText());
        // tv_cancel closes the confirm dialog and keeps the editor open.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(add.isFinishing());
        add.onBackPressed();
        // The first Back only warns with a toast, and the second one finishes.
        assertEquals("再按一次退出编辑", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        add.onBackPressed();
        assertTrue(add.isFinishing());
    }

    /** The "me" tab shows the user and counts of likes and comments made elsewhere, and opens its rows. */
    @Test
    public void meTabShowsTheUserAndItsCountsAndOpensItsRows() throws IOException {
        login("13800000003");
        // The like and comment are sent straight through ForumAPI with the kept token. Closing
        // each body releases the connection.
        HttpClient.getApi(ForumAPI.class).postLike("2", CacheData.getToken()).execute().body().close();
        HttpClient.getApi(ForumAPI.class).addPostComment("好字", "", "2", CacheData.getToken(), "").execute().body().close();
        ForumHomeActivity home = Robolectric.setupActivity(ForumHomeActivity.class);
        home.findViewById(R.id.iv_me).performClick();
        View me = meTab(home).getView();
        TextView likes = me.findViewById(R.id.tv_zan);
        TextView comments = me.findViewById(R.id.tv_comment);
        // Counted after both calls, so the expected labels include the like and comment just made.
        String userLikes = "" + server.table("praises").stream().filter(p -> "post".equals(p.getString("kind"))
                && "3".equals(p.getString("user_id"))).count();
        String userComments = "" + server.table("post_comments").stream().filter(c -> "3".equals(c.getString("user_id"))).count();
        // Both labels must match before any assertion runs.
        waitFor(() -> userLikes.equals(likes.getText().toString()) && userComments.equals(comments.getText().toString()));
        // The live count for this user is 2 here.
        assertEquals("2", likes.getText().toString());
        assertEquals("兰亭序", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
        // The exit button is visible only while the tab shows a logged-in user.
        assertEquals(View.VISIBLE, me.findViewById(R.id.tv_exit).getVisibility());

        tap(me.findViewById(R.id.layout_zan));
        // Each getNextStartedActivity call takes the next started intent in turn, so taps and
        // checks must stay paired in this order.
        assertStarted(home, LikeListActivity.class, "点赞");
        tap(me.findViewById(R.id.layout_comment));
        assertStarted(home, CommentListActivity.class, "评论");
        tap(me.findViewById(R.id.layout_share));
        // The share row reuses CommentListActivity with its own action.
        assertStarted(home, CommentListActivity.class, "分享");
        tap(me.findViewById(R.id.layout_modify));
        // The password screen is started with no action.
        assertStarted(home, MideyLoginPasswordActivity.class, null);
    }

    /** The "me" tab once the server no longer knows the kept login: it turns to "请点击登录", which opens the login. */
    @Test
    public void meTabWithAnExpiredLoginShowsTheLoginInvite() {
        login("13800000001");
        // A token the server does not know, while the login flag is still set.
        CacheData.setToken("forgotten");
        // buildActivity keeps the controller so the lifecycle can be replayed below.
        ActivityController<ForumHomeActivity> screen = Robolectric.buildActivity(ForumHomeActivity.class).setup();
        ForumHomeActivity home = screen.get();
        home.findViewById(R.id.iv_me).performClick();
        View me = meTab(home).getView();
        // The tab clears the login flag once the server rejects the token.
        waitFor(() -> !CacheData.getIsLogin());
        // Back from another screen, the tab starts again.
        screen.pause().stop().restart().start().resume();
        TextView name = me.findViewById(R.id.tv_name);
        assertEquals("请点击登录", name.getText().toString());
        // INVISIBLE rather than GONE, so the exit button keeps its space.
        assertEquals(View.INVISIBLE, me.findViewById(R.id.tv_exit).getVisibility());
        tap(name);
        // The name text opens LoginMain with "forum", like the home tab's prompt.
        assertEquals("forum", ((LoginMain) next(home)).getIntent().getAction());
    }

    /** The forum home after the screen turns: the tabs the system brings back are the only ones, shown one at a time. */
    @Test
    public void theTabsShowOneAtATimeAfterTheScreenTurns() {
        login("13800000001");
        ActivityController<ForumHomeActivity> screen = Robolectric.buildActivity(ForumHomeActivity.class).setup();
        tap(screen.get().findViewById(R.id.iv_me));
        // Before the turn, the me tab is the only shown tab.
        assertEquals(ForumMeFragment.class, shownTabs(screen.get()).get(0).getClass());
        Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A configuration change can hand back a new activity, so screen.get() is read again
        // afterwards.
        screen.configurationChange(turned);
        ForumHomeActivity home = screen.get();
        List<Fragment> shown = shownTabs(home);
        // A single visible tab means restored and freshly added fragments are not both shown.
        assertEquals(1, shown.size());
        assertEquals(ForumMeFragment.class, shown.get(0).getClass());
        // Switching back must hide the me tab and show only the home tab.
        tap(home.findViewById(R.id.iv_home));
        shown = shownTabs(home);
        assertEquals(1, shown.size());
        assertEquals(HomeForumFragment.class, shown.get(0).getClass());
    }

    /** My likes, newest first, with a like made elsewhere; a row opens the post; an expired login shows the server's word. */
    @Test
    public void myLikesListTheLikedPostsAndOpenThem() throws IOException {
        login("13800000001");
        // Post 5 is liked just before the list loads, so it is the newest like.
        HttpClient.getApi(ForumAPI.class).postLike("5", CacheData.getToken()).execute().body().close();
        LikeListActivity likes = Robolectric.buildActivity(LikeListActivity.class,
                new Intent().setAction("点赞")).setup().get();
        assertEquals("我的点赞", barTitle(likes));
        RecyclerView list = likes.findViewById(R.id.recyclerView);
        // Two rows: this like and one other the server already held for this user.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View first = row(list, 0);
        assertEquals("汉服形制小科普", text(first, R.id.tv_content));
        first.performClick();
        // The row opens its post with the post id as action.
        assertEquals("5", shadowOf(likes).getNextStartedActivity().getAction());

        expireAndRefresh(likes);
        waitFor(() -> "登录过期,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected refresh shows the server's message and keeps the rows already loaded.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** My comments (also under "分享"), a row opens its post; an expired login opens the login. */
    @Test
    public void myCommentsListMyCommentsAndOpenTheirPosts() throws IOException {
        login("13800000002");
        HttpClient.getApi(ForumAPI.class).addPostComment("形制讲得清楚", "", "5", CacheData.getToken(), "").execute().body().close();
        CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().setAction("分享")).setup().get();
        assertEquals("我的分享", barTitle(comments));
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        // Counted after the new comment, so it includes it.
        long mine = server.table("post_comments").stream().filter(c -> "2".equals(c.getString("user_id"))).count();
        waitFor(() -> list.getAdapter().getItemCount() == mine);
        View first = row(list, 0);
        // Newest first puts the comment just made at row 0.
        assertEquals("形制讲得清楚", text(first, R.id.tv_content));
        first.performClick();
        assertEquals("5", shadowOf(comments).getNextStartedActivity().getAction());

        expireAndRefresh(comments);
        // This list reacts to the rejected token by starting the login, not by showing a toast.
        waitFor(() -> shadowOf(comments).peekNextStartedActivity() != null);
        assertEquals("return", ((LoginMain) next(comments)).getIntent().getAction());
    }

    /** The blurb GlideImageLoader2's banner item opens; an id past the thirteen shows nothing. */
    @Test
    public void aPartnerBannerOpensItsBlurb() {
        Activity host = Robolectric.setupActivity(ForumHomeActivity.class);
        ImageView slide = new ImageView(host);
        // An AdvBean with id 3 is bound directly into a bare ImageView, so the loader's click
        // handler can be tested without a banner.
        new GlideImageLoader2().displayImage(host, new AdvBean(3, R.mipmap.iv_forum_top), slide);
        slide.performClick();
        BannerInfoActivity info = (BannerInfoActivity) next(host);
        assertEquals("陕西省文学艺术界联合会", text(info.getWindow().getDecorView(), R.id.tv_title));
        assertTrue(text(info.getWindow().getDecorView(), R.id.tv_content).startsWith("是由中国共产党陕西省委员会领导的"));

        // Built directly with extra id 13, this id leaves both title and content empty.
        info = Robolectric.buildActivity(BannerInfoActivity.class, new Intent().putExtra("id", 13)).setup().get();
        assertEquals("", text(info.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("", text(info.getWindow().getDecorView(), R.id.tv_content));
    }

    /*------------------------------ steps ------------------------------*/

    private static View homeTab(ForumHomeActivity home) {
        // shownTab is asserted to be the home fragment, so callers fail early if another tab is in
        // front.
        Fragment tab = shownTab(home);
        assertTrue(tab instanceof HomeForumFragment);
        return tab.getView();
    }

    private static ForumMeFragment meTab(ForumHomeActivity home) {
        // After the idle, the first ForumMeFragment found is returned whether it is hidden or not.
        // get() throws if there is none.
        idleFor(100);
        return (ForumMeFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ForumMeFragment).findFirst().get();
    }

    /** The tabs the screen shows now. */
    private static List<Fragment> shownTabs(ForumHomeActivity home) {
        // The idle lets pending fragment transactions apply before they are read.
        idleFor(100);
        List<Fragment> shown = new ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Only fragments in the realtabcontent container that are not hidden count. A hidden
            // home tab next to a visible me tab gives a list of one.
            if (f.getId() == R.id.realtabcontent && !f.isHidden()) {
                shown.add(f);
            }
        }
        return shown;
    }

    /** Taps the first circle of the home tab's grid. */
    private static ForumListActivity openCircle(ForumHomeActivity home) {
        GridView circles = homeTab(home).findViewById(R.id.gridView);
        // Waits for the grid's adapter, then idles so that child 0 is laid out before it is
        // clicked.
        waitFor(() -> circles.getAdapter().getCount() > 0);
        idleFor(100);
        circles.getChildAt(0).performClick();
        return (ForumListActivity) next(home);
    }

    /** The new-post screen, opened by a logged-in user from the forum home's add button. */
    private AddCartActivity newPost() {
        // Logs in as user 1, so the checks in both editor tests pass the login prompt.
        login("13800000001");
        ForumHomeActivity home = Robolectric.setupActivity(ForumHomeActivity.class);
        tap(home.findViewById(R.id.iv_add));
        return (AddCartActivity) next(home);
    }

    /** Writes a one-paragraph post in a circle as the logged-in user, as AddCartActivity sends it. */
    private static void addPost(String title, String circle) {
        try {
            // Sends one paragraph with the seed cover path and empty values for the rest, using
            // the kept token.
            HttpClient.getApi(ForumAPI.class).addCart(CacheData.getToken(), title, circle, "内容", "files/seed/post1.png",
                    "", "", "", "").execute().body().close();
        } catch (IOException e) {
            // Wrapped as AssertionError so callers, including a loop without a throws clause, fail
            // the test on a network error.
            throw new AssertionError(e);
        }
    }

    /** Picks a picture for the row's image through the picker and waits for its upload; gives the stored path. */
    private String pickImage(Activity screen, ImageView image) throws IOException {
        // The upload count before the pick, used to find the new upload row.
        int uploads = server.table("uploads").size();
        tap(image);
        // Tapping the image starts the picker for a result. That request is kept so its result can
        // be delivered back later.
        ShadowActivity.IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, open.intent).setup().get();
        File file = File.createTempFile("pick", ".png");
        // createTempFile has already made the file, so the copy needs REPLACE_EXISTING or it would
        // throw FileAlreadyExistsException.
        Files.copy(Paths.get("src/main/res/mipmap-xhdpi/ic_forum_add_img.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Answers the picker's own outgoing request with the file's URI as if an image had been
        // chosen.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        waitFor(picker::isFinishing);
        // The picker's result code and intent go back to the screen under its original request.
        shadowOf(screen).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The image's tag stops being the empty string once the upload has finished.
        waitFor(() -> !"".equals(image.getTag()));
        // Exactly one upload row must be added for a single pick.
        assertEquals(uploads + 1, server.table("uploads").size());
        // The returned URL is the base URL, "files/" and the stored name of the new upload row.
        return server.baseUrl() + "files/" + server.table("uploads").get(uploads).getString("name");
    }

    /** The text the post page ForumWebActivity loaded shows. */
    private static String page(ForumWebActivity web) throws IOException {
        List<View> found = new ArrayList<>();
        collect(web.getWindow().getDecorView(), found);
        // The first WebView in the tree is used. get(0) throws if the screen has none.
        String url = shadowOf((WebView) found.get(0)).getLastLoadedUrl();
        // A plain OkHttpClient fetches the URL again, and try-with-resources closes the response.
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        }
    }

    private static void collect(View view, List<View> webViews) {
        // Does not descend into a WebView, and searches every ViewGroup depth first.
        if (view instanceof WebView) {
            webViews.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), webViews);
            }
        }
    }

    /** The server no longer knows the kept login, and the list is pulled down again. */
    private static void expireAndRefresh(Activity screen) {
        // Only the token changes, so screens still believe they are logged in until the server
        // refuses it.
        CacheData.setToken("forgotten");
        ((SmartRefreshLayout) screen.findViewById(R.id.refreshLayout)).autoRefresh();
    }

    private static String barTitle(Activity screen) {
        // Child 2 of the navigation bar holds the title.
        return ((TextView) ((UNavigationBar) screen.findViewById(R.id.uNavigationBar)).getChildAt(2)).getText().toString();
    }

    private static View barText(Activity screen, String label) {
        UNavigationBar bar = screen.findViewById(R.id.uNavigationBar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            // Finds the first TextView child whose text equals the label exactly.
            if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        // Fails with the missing label, so a renamed bar button shows up in the error.
        throw new AssertionError("no " + label);
    }

    private static void assertStarted(Activity from, Class<?> screen, String action) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getAction());
    }

    private long likes(String postId) {
        // Counts praise rows of kind "post" for the given target id.
        return server.table("praises").stream().filter(p -> "post".equals(p.getString("kind")) && postId.equals(p.getString("target_id"))).count();
    }

    private long comments(String postId) {
        // Counts comment rows by post id.
        return server.table("post_comments").stream().filter(c -> postId.equals(c.getString("post_id"))).count();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        // Reads tv_content of the latest dialog, which is the prompt text in both confirm dialogs
        // used here.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
    }
}
