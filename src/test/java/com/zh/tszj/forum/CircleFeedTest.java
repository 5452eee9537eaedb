/*
 * Robolectric tests that drive MainActivity's forum tab against the base class's fake server,
 * whose tables (posts, post_comments, praises, circle_follows, post_classes, uploads) the tests
 * seed before opening screens and inspect afterwards. Each test goes through openFeed, which
 * builds a new MainActivity and rebinds the main and feed fields that the helpers menu and
 * opened() read, so openFeed must run first. Login-gated actions are checked twice: logged out,
 * confirmLogin asserts the prompt and that LoginMain was started; then login(...) is called and
 * the feed is opened again. Replies arrive asynchronously, so assertions poll with waitFor, and
 * settle is used when nothing on screen changes.
 */
package com.zh.tszj.forum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;
import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.MainActivity;
import com.zh.tszj.activity.forum.activity.ClassDetailsActivity;
import com.zh.tszj.activity.forum.activity.CreateForumActivity;
import com.zh.tszj.activity.forum.activity.ForumCommentActivity;
import com.zh.tszj.activity.forum.activity.PublishCartActivity;
import com.zh.tszj.activity.forum.activity.VideoPlayActivity;
import com.zh.tszj.activity.forum.activity.WebDetailsActivity;
import com.zh.tszj.activity.forum.bean.ForumCommentBean;
import com.zh.tszj.activity.forum.bean.ForumItemBean;
import com.zh.tszj.activity.forum.dialog.ForumCommentDialog;
import com.zh.tszj.activity.forum.fragment.HomeForum2Fragment;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.match.MatchListActivity;
import com.zh.tszj.activity.me.PublishDetailsActivity;
import com.zh.tszj.activity.me.fragment.PublishForumFragment;
import com.zh.tszj.activity.news.PublicVideoActivity;
import com.zh.tszj.activity.news.PublishWordsAndImgsActivity;
import com.zh.tszj.activity.news.SearchNewsActivity;
import com.zh.tszj.config.CacheConfig;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.webview.PersonalHomepageActivity;
import com.zh.tszj.widget.gallery.PreviewActivity;
import com.zh.tszj.widget.viewpagerselect.CoverFlowViewPager;
import com.zh.tszj.wxapi.WXShareUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

/** The circle feed, MainActivity's second tab: posts, likes, comments, circles, publishing. */
public class CircleFeedTest extends ServerTest {

    /**
     * The activity built by the latest openFeed call; opened() with no argument pops intents from
     * it, so after a new openFeed the intents of an older activity are no longer read.
     */
    private MainActivity main;
    /**
     * Set by openFeed from main's fragment manager and null before the first call; menu and the
     * tests' findViewById lookups read its view.
     */
    private HomeForum2Fragment feed;

    /** Banner, circle strip, the four row kinds, full text, paging, refresh, back to top, links. */
    @Test
    public void feedShowsEveryKindOfPostPagesAndLinksOut() {
        // Dates run from "2024-07-01" to "2024-07-06", so these six sort before the seed posts;
        // for i = 6 the content is eight lines instead of "第6条", which gives the fold test its
        // long post.
        for (int i = 1; i <= 6; i++) {
            addPost(100 + i, i == 6 ? "一\n二\n三\n四\n五\n六\n七\n八" : "第" + i + "条", "2024-07-0" + i + " 10:00:00");
        }
        RecyclerView posts = openFeed();
        // A first page holds ten rows: the six added posts plus four seed posts. One seed post is
        // left for page 2.
        waitFor(() -> posts.getAdapter().getItemCount() == 10);
        RecyclerView circles = feed.getView().findViewById(R.id.rel_class);
        // The strip draws all four circles of the seeded post_classes table;
        // createACircleFromATemplate asserts that count on the table.
        waitFor(() -> circles.getAdapter().getItemCount() == 4);
        assertEquals("书法圈", text(row(circles, 0), R.id.txt_name));

        // Newest first: the six new posts, then the seed posts 2 (three pictures), 1 (article),
        // 3 (one picture) and 4 (video).
        assertEquals(3, ((GridView) row(posts, 6).findViewById(R.id.gridView)).getAdapter().getCount());
        // Row 7 is seed post 1, the article. Its title and author are checked here and again in
        // the share and link tests.
        assertEquals("临《兰亭序》一月心得", text(row(posts, 7), R.id.txt_title));
        assertEquals(View.VISIBLE, row(posts, 8).findViewById(R.id.img_content).getVisibility());
        assertEquals(View.VISIBLE, row(posts, 9).findViewById(R.id.img_play).getVisibility());
        assertEquals("竹林听雨", text(row(posts, 7), R.id.txt_name));

        // Eight lines show as six with "全文"; a tap shows them all.
        View longPost = row(posts, 0);
        // Gives the row time to lay out before txt_open's visibility is read.
        idleFor(100);
        TextView open = longPost.findViewById(R.id.txt_open);
        assertEquals(View.VISIBLE, open.getVisibility());
        // The same view toggles, so after the tap its label reads "收起".
        tap(open);
        assertEquals("收起", open.getText().toString());

        SmartRefreshLayout refresh = feed.getView().findViewById(R.id.refreshLayout);
        NestedScrollView scroll = feed.getView().findViewById(R.id.nsv);
        // The feed pages inside a NestedScrollView, so the scroll view is taken to its end before
        // the load-more pull.
        toEnd(scroll);
        pullUp(refresh, posts);
        // Page 2 adds one row (10 + 1 = 11): the last seed post.
        waitFor(() -> posts.getAdapter().getItemCount() == 11);
        assertEquals("汉服形制小科普", text(row(posts, 10), R.id.txt_title));
        // Page 3 is empty, which stops the paging.
        toEnd(scroll);
        pullUp(refresh, posts);
        // An empty page changes nothing on screen, so there is nothing to poll for; settle waits
        // 300 ms and the count must still be 11.
        settle();
        assertEquals(11, posts.getAdapter().getItemCount());
        // A new post's broadcast reloads page 1 and pages again; the next page is page 2.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("RefreshForumData"));
        // Back to 10 shows page 1 was reloaded. If the page counter had stayed at 3, the next
        // pull-up would return nothing and the count would stay 10 instead of reaching 11.
        waitFor(() -> posts.getAdapter().getItemCount() == 10);
        toEnd(scroll);
        pullUp(refresh, posts);
        waitFor(() -> posts.getAdapter().getItemCount() == 11);
        // A pull-down refresh resets to the first page too, dropping the paged row.
        refresh.autoRefresh();
        waitFor(() -> posts.getAdapter().getItemCount() == 10);

        toEnd(scroll);
        // One tap must reset both the scroll view and the collapsing app bar; either left scrolled
        // would fail one of the two asserts.
        tap(feed.getView().findViewById(R.id.img_top));
        assertEquals(0, scroll.getScrollY());
        AppBarLayout bar = feed.getView().findViewById(R.id.appBarLayout);
        assertEquals(0, bar.getTop());

        // The Banner's first child is its ViewPager; the adapter is polled because the two banner
        // pages arrive after the feed's rows.
        ViewPager banner = (ViewPager) ((Banner) feed.getView().findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
        tap(banner.getChildAt(0));
        assertEquals(MatchListActivity.class.getName(), opened().getComponent().getClassName());
        tap(feed.getView().findViewById(R.id.layout_search));
        assertEquals(SearchNewsActivity.class.getName(), opened().getComponent().getClassName());
        // The author block of seed post 1 opens that user's page, passing userId "2".
        tap(row(posts, 7).findViewById(R.id.ll_user));
        assertEquals("2", opened().getStringExtra("userId"));
    }

    /** Logged out the like asks for a login; then it counts once and says so the second time. */
    @Test
    public void likeAsksForLoginThenCountsOnce() {
        // Older posts, for a second page.
        for (int i = 1; i <= 6; i++) {
            // Dated 2023, these sort after the five seed posts, so 5 + 6 = 11 posts fill one page
            // of ten and put one row on page 2.
            addPost(200 + i, "旧" + i, "2023-07-0" + i + " 10:00:00");
        }
        RecyclerView posts = openFeed();
        // Row 0 is seed post 2. Logged out, the tap raises the login prompt instead of sending a
        // like.
        tap(row(posts, 0).findViewById(R.id.txt_zan));
        confirmLogin("请先登录账号", main);

        login("13800000001");
        // A fresh MainActivity draws the rows for the logged-in user; the earlier posts list
        // belongs to the discarded activity.
        RecyclerView again = openFeed();
        TextView zan = row(again, 0).findViewById(R.id.txt_zan);
        // Seed post 2 starts with one like, so a successful tap shows "2".
        assertEquals("1", zan.getText().toString());
        tap(zan);
        waitFor(() -> "2".equals(zan.getText().toString()));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        // The drawable is compared by the resource it was created from, which the Robolectric
        // shadow records.
        assertEquals(R.mipmap.img_zan_red, shadowOf(zan.getCompoundDrawables()[0]).getCreatedFromResId());
        // Exactly one praise row of kind "post" for target 2 by user 1, so the second tap below
        // must not add another.
        assertEquals(1, server.table("praises").stream().filter(p -> "post".equals(p.getString("kind"))
                && "2".equals(p.getString("target_id")) && "1".equals(p.getString("user_id"))).count());
        tap(zan);
        assertEquals("亲，您已经点过赞了", ShadowToast.getTextOfLatestToast());
        assertEquals("2", zan.getText().toString());
        // The rows drawn again after a pull-up keep the new count.
        toEnd(feed.getView().findViewById(R.id.nsv));
        pullUp(feed.getView().findViewById(R.id.refreshLayout), again);
        waitFor(() -> again.getAdapter().getItemCount() == 11);
        // Row 0 is bound again after the pull-up and still shows "2", so the new count is kept in
        // the adapter's data and not only on the view.
        assertEquals("2", text(row(again, 0), R.id.txt_zan));
    }

    /** The feed's rows in my publications: a ticked post keeps its tick when its row is drawn again, and is the one deleted. */
    @Test
    public void aTickedPostStaysTickedAndIsTheOneDeleted() {
        // Eight posts dated 2024-08-01 to 2024-08-08 are the newest in the table, so "我的第8条" (id
        // 308) is row 0 of the ten-row first page.
        for (int i = 1; i <= 8; i++) {
            addPost(300 + i, "我的第" + i + "条", "2024-08-0" + i + " 10:00:00");
            // addPost always writes user_id "3", so the row just added is taken back from the end
            // of the table and given to user 1, the account logged in below.
            server.table("posts").get(server.table("posts").size() - 1).put("user_id", "1");
        }
        login("13800000001");
        PublishDetailsActivity screen = Robolectric.setupActivity(PublishDetailsActivity.class);
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        idleFor(100);
        View mine = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PublishForumFragment).findFirst().get().getView();
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // txt_edit is tapped before the check boxes are used.
        tap(screen.findViewById(R.id.txt_edit));
        // Ticks post 308, the row that the delete below must remove.
        row(list, 0).findViewById(R.id.cb_del).performClick();
        assertEquals("我的第8条", text(row(list, 0), R.id.txt_content));
        // A finger's scroll down to the end and back: the rows are drawn again, for other posts, then for these.
        assertFalse(((CheckBox) lastShown(list).findViewById(R.id.cb_del)).isChecked());
        list.scrollBy(0, -100000);
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.cb_del)).isChecked());
        tap(mine.findViewById(R.id.txt_del));
        // The delete asks for confirmation, and tv_sure accepts it.
        assertEquals("确定要删除已选择的数据？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // 10 → 9 rows, and id 308 is gone from the server table; the next newest, "我的第7条", moves
        // up to row 0.
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        assertFalse(server.table("posts").stream().anyMatch(p -> "308".equals(p.getString("id"))));
        assertEquals("我的第7条", text(row(list, 0), R.id.txt_content));
    }

    /** The share names the post's author, its page and its text; without WeChat it says so. */
    @Test
    public void shareFillsTheLinkSaysWeChatIsMissingAndKeepsThePostId() throws ReflectiveOperationException {
        RecyclerView posts = openFeed();
        // The adapter's private shareUtils field is read by reflection so the title, link and
        // description it fills before sending can be checked.
        Field field = posts.getAdapter().getClass().getDeclaredField("shareUtils");
        field.setAccessible(true);
        WXShareUtils share = (WXShareUtils) field.get(posts.getAdapter());
        tap(row(posts, 1).findViewById(R.id.txt_share));
        // The test environment has no WeChat client, so the toast appears, yet the fields below
        // are already filled.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals("竹林听雨的圈子", share.title);
        // The link is CacheConfig.getUrl_web() followed by "circle_share?id=" and the post id,
        // here 1.
        assertEquals(CacheConfig.getUrl_web() + "circle_share?id=1", share.webpageUrl);
        assertEquals("临《兰亭序》一月心得", share.description);
        // ForumShareId keeps the id of the last shared post; the second share below overwrites it
        // with "2".
        assertEquals("1", CacheData.getAttribute("ForumShareId", null));
        // A picture post is described by its text.
        tap(row(posts, 0).findViewById(R.id.txt_share));
        assertEquals("今日习作，请大家指正", share.description);
        assertEquals("2", CacheData.getAttribute("ForumShareId", null));
    }

    /** One picture or a grid cell opens the preview at the tapped picture. */
    @Test
    public void picturesOpenTheFullScreenPreview() {
        RecyclerView posts = openFeed();
        // Row 2 is seed post 3 with one picture, so the preview shows "1/1".
        tap(row(posts, 2).findViewById(R.id.img_content));
        PreviewActivity single = (PreviewActivity) next(main);
        assertEquals("1/1", text(single.getWindow().getDecorView(), R.id.tv_index));

        GridView grid = row(posts, 0).findViewById(R.id.gridView);
        // Lets the grid lay out its cells before one is clicked; without children, getChildAt(1)
        // would be null.
        idleFor(600);
        // Position 1 of three pictures is shown one-based as "2/3".
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        PreviewActivity many = (PreviewActivity) next(main);
        assertEquals("2/3", text(many.getWindow().getDecorView(), R.id.tv_index));
    }

    /** The play button opens the player with the post's title; a post without a video URL is refused. */
    @Test
    public void videoPlaysAndAPostWithoutUrlIsRefused() {
        RecyclerView posts = openFeed();
        // Row 3 is seed post 4, the video post.
        tap(row(posts, 3).findViewById(R.id.img_play));
        Intent intent = opened();
        // The player is built from the very intent the feed started, so it sees the same
        // "videoItem" extra.
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        assertEquals("汉服出游记", text(player.getWindow().getDecorView(), R.id.tv_title));
        assertFalse(player.isFinishing());

        // The bean is Serializable, so it can be taken from the extra, given a blank video_url and
        // sent again to check the refusal.
        ForumItemBean bean = (ForumItemBean) intent.getSerializableExtra("videoItem");
        bean.setVideo_url("");
        VideoPlayActivity broken = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("videoItem", bean)).setup().get();
        assertEquals("视频地址有误", ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());
    }

    /** A link post shows its title, author, date and HTML; a picture in it opens the preview. */
    @Test
    public void linkPostShowsItsPageAndPictures() throws ReflectiveOperationException {
        RecyclerView posts = openFeed();
        // Row 1 is article post 1; its link block opens WebDetailsActivity.
        tap(row(posts, 1).findViewById(R.id.ll_link));
        WebDetailsActivity web = (WebDetailsActivity) next(main);
        View screen = web.getWindow().getDecorView();
        assertEquals("临《兰亭序》一月心得", text(screen, R.id.id_title));
        assertEquals("竹林听雨", text(screen, R.id.id_name));
        // The HTML is read from the shadow's record of the last loadDataWithBaseURL call.
        String data = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(data.contains("每天临帖一小时"));

        // The page registers a JavaScript interface named "uHtmlView"; calling its onImageClick
        // directly stands in for the page script's image tap.
        Object bridge = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getJavascriptInterface("uHtmlView");
        Method onImageClick = bridge.getClass().getMethod("onImageClick", String.class, int.class);
        onImageClick.setAccessible(true);
        idleFor(600);
        // The first argument is a JSON array of image URLs, built from server.baseUrl() and a seed
        // file; index 0 picks its only entry.
        onImageClick.invoke(bridge, "[\"" + server.baseUrl() + "files/seed/post1.png\"]", 0);
        idleFor(100);
        assertTrue(next(web) instanceof PreviewActivity);

        // An intent without extras makes the page toast "地址有误" and finish.
        WebDetailsActivity none = Robolectric.buildActivity(WebDetailsActivity.class, new Intent()).setup().get();
        assertEquals("地址有误", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    /** The comment page of a post: login prompt, paging, add, like, delete my own, replies. */
    @Test
    public void commentsPageAddLikeDeleteAndOpenReplies() {
        // Ten top-level comments (empty pid) by user 3 on post 1, dated at hours 00 to 09 on
        // 2024-06-01, older than the two seed comments. With those, post 1 has twelve.
        for (int i = 0; i < 10; i++) {
            addComment("1", "3", "", "楼" + i, "2024-06-01 0" + i + ":00:00");
        }
        Dialog comments = openComments(openFeed(), 1);
        EditText input = comments.findViewById(R.id.edit_comment);
        input.setText("好字");
        // The send button shows only once the input has text.
        assertEquals(View.VISIBLE, comments.findViewById(R.id.tv_send).getVisibility());
        tap(comments.findViewById(R.id.tv_send));
        // This prompt reads "请您先登录账号", unlike the feed's "请先登录账号".
        confirmLogin("请您先登录账号", main);

        login("13800000001");
        comments = openComments(openFeed(), 1);
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        input = comments.findViewById(R.id.edit_comment);
        input.setText("笔力遒劲");
        tap(comments.findViewById(R.id.tv_send));
        // input is reassigned above, so the lambda needs this effectively final copy.
        EditText typed = input;
        waitFor(() -> typed.getText().length() == 0 && "笔力遒劲".equals(text(row(list, 0), R.id.tv_content)));
        // The last row of the table is the comment just sent.
        JSONObject added = server.table("post_comments").get(server.table("post_comments").size() - 1);
        assertEquals("1", added.getString("post_id"));
        assertEquals("1", added.getString("user_id"));

        // Rows: mine, 兰亭序's, my older one; only mine can be deleted.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.tv_del).getVisibility());
        tap(row(list, 1).findViewById(R.id.iv_zan));
        waitFor(() -> "1".equals(text(row(list, 1), R.id.tv_zan_count)));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        // Deleting the new comment removes it from the list; page 1 is now 9 rows.
        tap(row(list, 0).findViewById(R.id.tv_del));
        // After the delete, 兰亭序's seed comment "坚持就是胜利" is back on top.
        waitFor(() -> "坚持就是胜利".equals(text(row(list, 0), R.id.tv_content)));
        // Compares by object: the very JSONObject that was added must no longer be in the table.
        assertFalse(server.table("post_comments").contains(added));

        pullUp(comments.findViewById(R.id.refreshLayout), list);
        // Page 2 of the twelve left: the last two.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        // Row 1 is the seed comment "写得很用心"; its reply link passes the whole bean as
        // "forumComment".
        tap(row(list, 1).findViewById(R.id.tv_reply));
        Intent reply = opened();
        assertEquals(ForumCommentActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("写得很用心", ((ForumCommentBean) reply.getSerializableExtra("forumComment")).content);

        // Sent after paging, a comment reloads the first page, with it on top.
        input.setText("再赞");
        tap(comments.findViewById(R.id.tv_send));
        waitFor(() -> "再赞".equals(text(row(list, 0), R.id.tv_content)));
        // Ten rows, not 12, shows the list was replaced by page 1 rather than having the comment
        // inserted into the paged list.
        assertEquals(10, list.getAdapter().getItemCount());
    }

    /** A comment's replies: paging, send (hidden while blank), like, delete my own. */
    @Test
    public void replyThreadPagesSendsLikesAndDeletes() {
        // Fifteen replies to comment 1 (pid "1") by user 3; the hour cycles 00 to 09, so i and i +
        // 10 share an hour.
        for (int i = 0; i < 15; i++) {
            addComment("1", "3", "1", "回" + i, "2024-06-09 0" + (i % 10) + ":00:00");
        }
        // The user_id check below shows this account is user 2.
        login("13800000002");
        Dialog comments = openComments(openFeed(), 1);
        RecyclerView heads = comments.findViewById(R.id.recyclerView);
        // Without the seeding of the other comment test, post 1 has only its two seed comments;
        // row 1 is "写得很用心" by 墨香居士.
        waitFor(() -> heads.getAdapter().getItemCount() == 2);
        tap(row(heads, 1).findViewById(R.id.tv_reply));
        ForumCommentActivity replies = (ForumCommentActivity) next(main);
        View screen = replies.getWindow().getDecorView();
        // The reply screen's header repeats the head comment's author and text.
        assertEquals("墨香居士", text(screen, R.id.tv_name));
        assertEquals("写得很用心", text(screen, R.id.tv_content));
        RecyclerView list = replies.findViewById(R.id.recyclerView);
        // The first page holds fifteen replies, and one more comes on page 2, making 16.
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        pullUp(replies.findViewById(R.id.refreshLayout), list);
        waitFor(() -> list.getAdapter().getItemCount() == 16);

        EditText input = replies.findViewById(R.id.edit_comment);
        // Whitespace-only text counts as blank and keeps send hidden.
        input.setText("  ");
        assertEquals(View.INVISIBLE, replies.findViewById(R.id.tv_send).getVisibility());
        input.setText("多谢");
        tap(replies.findViewById(R.id.tv_send));
        // Sending reloads the first page, so the count falls from 16 back to 15.
        waitFor(() -> input.getText().length() == 0 && list.getAdapter().getItemCount() == 15);
        JSONObject sent = server.table("post_comments").get(server.table("post_comments").size() - 1);
        assertEquals("1", sent.getString("pid"));
        assertEquals("2", sent.getString("user_id"));
        pullUp(replies.findViewById(R.id.refreshLayout), list);
        // After paging, the reply just sent is the seventeenth row and the last one.
        waitFor(() -> list.getAdapter().getItemCount() == 17);
        assertEquals("多谢", text(row(list, 16), R.id.tv_content));

        // Only one's own reply shows tv_del; deleting it takes the list from 17 to 16.
        tap(row(list, 16).findViewById(R.id.tv_del));
        waitFor(() -> list.getAdapter().getItemCount() == 16);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(server.table("post_comments").contains(sent));
        // Row 0's like, then the header's own iv_zan for the head comment; each count goes from
        // none to "1".
        tap(row(list, 0).findViewById(R.id.iv_zan));
        waitFor(() -> "1".equals(text(row(list, 0), R.id.tv_zan_count)));
        tap(replies.findViewById(R.id.iv_zan));
        waitFor(() -> "1".equals(text(screen, R.id.tv_zan_count)));
    }

    /** Following a circle from the strip asks for a login, then follows and unfollows. */
    @Test
    public void followACircleFromTheStrip() {
        // circles() opens a fresh feed, so this strip belongs to the logged-out activity.
        RecyclerView circles = circles();
        tap(row(circles, 0).findViewById(R.id.txt_concern));
        confirmLogin("请先登录账号", main);

        login("13800000003");
        RecyclerView again = circles();
        TextView follow = row(again, 0).findViewById(R.id.txt_concern);
        assertEquals("关注", follow.getText().toString());
        tap(follow);
        waitFor(() -> "已关注".equals(follow.getText().toString()));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // A followed circle's label turns grey, "#999999".
        assertEquals(Color.parseColor("#999999"), follow.getCurrentTextColor());
        // following checks circle_follows directly, so this account is user 3.
        assertTrue(following("1", "3"));
        tap(follow);
        waitFor(() -> "关注".equals(follow.getText().toString()));
        assertEquals("取消关注", ShadowToast.getTextOfLatestToast());
        assertFalse(following("1", "3"));
    }

    /** A circle's page: its details and members; following asks for a login, then adds me. */
    @Test
    public void circleDetailShowsMembersAndFollows() {
        // ll_layout on the first strip row opens the circle's page, started with the action
        // "return".
        tap(row(circles(), 0).findViewById(R.id.ll_layout));
        ClassDetailsActivity circle = (ClassDetailsActivity) next(main);
        assertEquals("return", circle.getIntent().getAction());
        View screen = circle.getWindow().getDecorView();
        waitFor(() -> "书法圈".equals(text(screen, R.id.txt_name)));
        assertEquals("创建者：墨香居士", text(screen, R.id.txt_author));
        // The seed circle has two members, and the member list draws both once loaded.
        assertEquals("2人", text(screen, R.id.txt_num));
        RecyclerView members = circle.findViewById(R.id.list_person);
        waitFor(() -> members.getAdapter().getItemCount() == 2);
        tap(circle.findViewById(R.id.txt_concern));
        // The login screen started from the circle page also carries the action "return".
        assertEquals("return", confirmLogin("请先登录账号", circle).getAction());

        login("13800000003");
        tap(circle.findViewById(R.id.txt_concern));
        // Following adds the user to the members (2 → 3) and puts the new member first, as the
        // next asserts show.
        waitFor(() -> "已关注".equals(text(screen, R.id.txt_concern)) && members.getAdapter().getItemCount() == 3);
        assertTrue(following("1", "3"));
        assertEquals("兰亭序", text(row(members, 0), R.id.txt_name));
        tap(row(members, 0));
        // A member row opens that user's page with userId "3".
        assertEquals("3", opened(circle).getStringExtra("userId"));
        tap(circle.findViewById(R.id.img_portrait));
        Intent creator = opened(circle);
        assertEquals(PersonalHomepageActivity.class.getName(), creator.getComponent().getClassName());
        assertEquals("1", creator.getStringExtra("userId"));
        tap(circle.findViewById(R.id.txt_concern));
        waitFor(() -> "关注".equals(text(screen, R.id.txt_concern)) && members.getAdapter().getItemCount() == 2);
        assertFalse(following("1", "3"));

        // A circle gone from the server since the strip showed it: its page says so, its portrait opens nothing.
        RecyclerView strip = circles();
        server.table("post_classes").removeIf(c -> "1".equals(c.getString("id")));
        tap(row(strip, 0).findViewById(R.id.ll_layout));
        ClassDetailsActivity gone = (ClassDetailsActivity) next(main);
        waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity pops one intent per call, so the empty loop drains everything the
        // page started while opening; the final assert then sees only what the portrait tap
        // starts.
        while (shadowOf(gone).getNextStartedActivity() != null) {
            // what the page started on opening
        }
        tap(gone.findViewById(R.id.img_portrait));
        // With no details loaded, the portrait tap starts nothing.
        assertEquals(null, shadowOf(gone).getNextStartedActivity());
    }

    /** The publish menu asks for a login, then opens the video, text, article and circle screens;
     *  an article published there shows first in the feed. */
    @Test
    public void publishMenuOpensEachScreenAndAnArticleShowsInTheFeed() throws IOException {
        // The feed is opened logged out so the camera button's tap raises the prompt.
        openFeed();
        tap(feed.getView().findViewById(R.id.iv_camera));
        assertEquals("return", confirmLogin("请先登录账号", main).getAction());

        login("13800000001");
        RecyclerView posts = openFeed();
        Intent video = menu(R.id.ll_createE);
        assertEquals(PublicVideoActivity.class.getName(), video.getComponent().getClassName());
        // The video screen is started with M_TAG 1 and TYPE 2.
        assertEquals(1, video.getIntExtra("M_TAG", 0));
        assertEquals(2, video.getIntExtra("TYPE", 0));
        assertEquals(PublishCartActivity.class.getName(), menu(R.id.ll_createE2).getComponent().getClassName());
        assertEquals(CreateForumActivity.class.getName(), menu(R.id.ll_createE4).getComponent().getClassName());
        Intent article = menu(R.id.ll_createE3);
        // The article editor is started with the extra "type" 2.
        assertEquals(2, article.getIntExtra("type", 0));

        // The editor is built from the intent the menu started, so it gets those extras.
        PublishWordsAndImgsActivity editor = Robolectric.buildActivity(PublishWordsAndImgsActivity.class, article).setup().get();
        ((EditText) editor.findViewById(R.id.ed_title)).setText("笔墨纸砚");
        ((RichEditor) editor.findViewById(R.id.editor)).setHtml("<p>文房四宝</p>");
        tap(editor.findViewById(R.id.txt_publish));
        waitFor(editor::isFinishing);
        // The logged-in feed opened above grows from its five seed posts to six without being
        // reopened, with the new article first.
        waitFor(() -> posts.getAdapter().getItemCount() == 6);
        assertEquals("笔墨纸砚", text(row(posts, 0), R.id.txt_title));
        JSONObject post = server.table("posts").get(server.table("posts").size() - 1);
        assertEquals("1", post.getString("user_id"));

        // A video from the gallery goes up with its first frame as the cover and shows first, playable.
        PublicVideoActivity compose = Robolectric.buildActivity(PublicVideoActivity.class, video).setup().get();
        // video(...) writes a clip file and pick hands it to the composer in place of the gallery.
        File clip = video("circle.mp4", "a clip for the circle");
        pick(compose, clip);
        ((EditText) compose.findViewById(R.id.ed_title)).setText("临池");
        tap(compose.findViewById(R.id.tv_submit));
        waitFor(compose::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> posts.getAdapter().getItemCount() == 7);
        assertEquals("临池", text(row(posts, 0), R.id.txt_content));
        post = server.table("posts").get(server.table("posts").size() - 1);
        // Stored paths start with "files/"; stripping that prefix gives the server's file name,
        // and the uploaded bytes must equal the clip's.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), server.file(post.getString("video_url").substring("files/".length())));
        // The cover is the clip's first frame, so only a non-empty upload is checked.
        assertTrue(server.file(post.getString("img_url").substring("files/".length())).length > 0);
        tap(row(posts, 0).findViewById(R.id.img_play));
        assertEquals(VideoPlayActivity.class.getName(), opened().getComponent().getClassName());
    }

    /** A text with two pictures: the empty text is refused, the pictures go up, the post shows first;
     *  a picture of an earlier pick, still uploading when the new pick comes back, is not sent. */
    @Test
    public void publishATextWithTwoPictures() throws IOException {
        login("13800000001");
        RecyclerView posts = openFeed();
        // The table size before publishing; exactly one post must be added.
        int before = server.table("posts").size();
        PublishCartActivity publish = Robolectric.buildActivity(PublishCartActivity.class, menu(R.id.ll_createE2)).setup().get();
        tap(publish.findViewById(R.id.txt_publish));
        // Publishing with empty text is refused before anything is sent.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        RecyclerView photos = publish.findViewById(R.id.rel_photos);
        // Row 0 of the photo list opens the picker. It is tapped twice, so two picks are pending
        // at once.
        tap(row(photos, 0));
        Runnable earlier = choose(publish, "old.png");
        tap(row(photos, 0));
        Runnable later = choose(publish, "a.png", "b.png");
        // The earlier pick's result is handed back first, then the later one's, as when the later
        // pick comes back while old.png is still uploading.
        earlier.run();
        later.run();
        // Three uploads (old.png, a.png, b.png) but three rows: the two kept pictures plus the add
        // cell. old.png was uploaded yet is not in the post, whose grid shows 2.
        waitFor(() -> photos.getAdapter().getItemCount() == 3 && server.table("uploads").size() == 3);
        // The screen keeps each picture's URL as its upload's reply comes in.
        long uploaded = System.currentTimeMillis();
        // Gives the upload replies 300 ms to arrive, as settle does.
        waitFor(() -> System.currentTimeMillis() - uploaded > 300);
        ((EditText) publish.findViewById(R.id.ed_content)).setText("新作两幅");
        tap(publish.findViewById(R.id.txt_publish));
        waitFor(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, server.table("posts").size());
        waitFor(() -> posts.getAdapter().getItemCount() == 6);
        assertEquals("新作两幅", text(row(posts, 0), R.id.txt_content));
        assertEquals(2, ((GridView) row(posts, 0).findViewById(R.id.gridView)).getAdapter().getCount());
    }

    /** A circle needs a name and a description; it takes the chosen template and shows in the strip. */
    @Test
    public void createACircleFromATemplate() {
        login("13800000001");
        RecyclerView circles = circles();
        CreateForumActivity create = Robolectric.buildActivity(CreateForumActivity.class, menu(R.id.ll_createE4)).setup().get();
        CoverFlowViewPager templates = create.findViewById(R.id.cp_select);
        // The template pager is polled until its three templates are loaded.
        waitFor(() -> templates.getAdapter().getCount() == 3);
        // It opens on the template that the screen preselects, checked.
        ViewPager shown = (ViewPager) templates.getChildAt(0);
        List<View> pages = templates.getAdapter().getViewList();
        assertEquals(1, shown.getCurrentItem());
        assertEquals(View.VISIBLE, pages.get(1).findViewById(R.id.img_check).getVisibility());
        assertEquals(View.INVISIBLE, pages.get(0).findViewById(R.id.img_check).getVisibility());
        tap(create.findViewById(R.id.txt_publish));
        assertEquals("请输入圈子名称", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.ed_name)).setText("篆刻圈");
        tap(create.findViewById(R.id.txt_publish));
        assertEquals("请输入圈子描述", ShadowToast.getTextOfLatestToast());
        // Both refusals leave post_classes at its four seed circles.
        assertEquals(4, server.table("post_classes").size());

        ((EditText) create.findViewById(R.id.ed_describe)).setText("方寸之间");
        // Moving to page 2 moves the check from page 1 to page 2.
        shown.setCurrentItem(2);
        assertEquals(View.VISIBLE, pages.get(2).findViewById(R.id.img_check).getVisibility());
        assertEquals(View.INVISIBLE, pages.get(1).findViewById(R.id.img_check).getVisibility());
        tap(create.findViewById(R.id.txt_publish));
        waitFor(create::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        // Index 4 is the fifth row, the new circle; its picture is the third template's,
        // "files/seed/tpl3.png".
        JSONObject made = server.table("post_classes").get(4);
        assertEquals("篆刻圈", made.getString("name"));
        assertEquals("files/seed/tpl3.png", made.getString("tag_pic_url"));
        // The strip of the feed opened earlier grows from 4 to 5 without reopening, and its
        // creator already follows the new circle.
        waitFor(() -> circles.getAdapter().getItemCount() == 5);
        assertEquals("篆刻圈", text(row(circles, 4), R.id.txt_name));
        assertEquals("已关注", text(row(circles, 4), R.id.txt_concern));
    }

    /** MainActivity's forum tab as the user opens it; its post list once the first page is there. */
    private RecyclerView openFeed() {
        // A new activity each call, so rows and login state are drawn fresh; main and feed are
        // replaced.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tv_forum is the tab that shows the forum fragment.
        tap(main.findViewById(R.id.tv_forum));
        idleFor(100);
        // If more than one HomeForum2Fragment were present, the last one in the list would be
        // kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeForum2Fragment) {
                feed = (HomeForum2Fragment) f;
            }
        }
        assertTrue(feed.isVisible());
        RecyclerView posts = feed.getView().findViewById(R.id.rel_content);
        // Returns as soon as any row is drawn, not when the first page is complete; tests that
        // need a full page poll for its count.
        waitFor(() -> posts.getAdapter().getItemCount() > 0);
        return posts;
    }

    /**
     * Waits for exactly four circles, the seed count; a test that adds a circle polls for five
     * itself.
     */
    private RecyclerView circles() {
        openFeed();
        RecyclerView circles = feed.getView().findViewById(R.id.rel_class);
        waitFor(() -> circles.getAdapter().getItemCount() == 4);
        return circles;
    }

    /** A finger's scroll of the feed to its end, where the next page is pulled up. */
    /** A one-text post of user 3 in the server's table. */
    private void addPost(int id, String content, String time) {
        // Each post gets user_id "3" and type 1; callers that need another owner change the row
        // after it is added.
        JSONObject post = new JSONObject();
        post.put("id", String.valueOf(id));
        post.put("user_id", "3");
        post.put("type", 1);
        post.put("content", content);
        post.put("create_time", time);
        server.table("posts").add(post);
    }

    /**
     * At most three scrolls of 10000 px, stopping early once the view can no longer scroll down;
     * the 100 ms idle lets content added below lay out before the next check.
     */
    private static void toEnd(NestedScrollView scroll) {
        for (int i = 0; i < 3 && scroll.canScrollVertically(1); i++) {
            scroll.scrollBy(0, 10000);
            idleFor(100);
        }
    }

    /** The comment page of the post in that row. */
    private Dialog openComments(RecyclerView posts, int position) {
        // The comment page is a ForumCommentDialog; the last one still showing is taken, so
        // dialogs left from earlier taps are skipped.
        tap(row(posts, position).findViewById(R.id.txt_pinglun));
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ForumCommentDialog && shown.isShowing()) {
                dialog = shown;
            }
        }
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // Returns once at least one comment is drawn.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return dialog;
    }

    /** Opens the publish menu and taps one of its items; what the item started. */
    private Intent menu(int item) {
        // The publish menu is a PopupWindow, found through the application shadow as the latest
        // one shown.
        tap(feed.getView().findViewById(R.id.iv_camera));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tap(popup.getContentView().findViewById(item));
        // The menu must close when an item is tapped; the intent returned is the one started from
        // main.
        assertFalse(popup.isShowing());
        return opened();
    }

    /** Picks new pictures of these names in the picker that the screen opened; what hands them back to the screen. */
    private Runnable choose(Activity screen, String... names) throws IOException {
        // The screen starts the picker for a result, and the picker in turn starts a chooser for a
        // result; both intents are popped from their shadows.
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, open).setup().get();
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        ClipData clip = null;
        for (String name : names) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each picture is an 8×8 PNG written to the app's cache dir under the given name.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
            // The first file creates the ClipData with an image/png type; every further file is
            // added to it, so one result carries all the names.
            if (clip == null) {
                clip = new ClipData("pictures", new String[]{"image/png"}, item);
            } else {
                clip.addItem(item);
            }
        }
        Intent chosen = new Intent();
        chosen.setClipData(clip);
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, chosen);
        // The picker finishes once it has handled the chooser's result, which also sets its own
        // result.
        waitFor(picker::isFinishing);
        // The picker's result reaches the screen only when the caller runs this, so a test can
        // choose the order in which several picks come back.
        return () -> shadowOf(screen).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Lets the replies of what the screen asked arrive, when nothing on screen shows that they have. */
    private static void settle() {
        // Polls until 300 ms have passed since the call.
        long asked = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - asked > 300);
    }

    private void addComment(String post, String user, String pid, String content, String time) {
        JSONObject c = new JSONObject();
        // The id is 100 plus the table's current size, so with three comments in the table it is
        // "103".
        c.put("id", String.valueOf(100 + server.table("post_comments").size()));
        c.put("post_id", post);
        c.put("user_id", user);
        c.put("pid", pid);
        // user_pname is left blank.
        c.put("user_pname", "");
        c.put("content", content);
        c.put("create_time", time);
        server.table("post_comments").add(c);
    }

    /**
     * True when circle_follows holds a row pairing this circle and user; both are compared as
     * strings.
     */
    private boolean following(String circle, String user) {
        return server.table("circle_follows").stream()
                .anyMatch(f -> circle.equals(f.getString("circle_id")) && user.equals(f.getString("user_id")));
    }

    private Intent opened() {
        return opened(main);
    }

    private static Intent opened(Activity from) {
        // Each call pops one started intent, so two taps need two calls; a null means nothing was
        // started and fails the assert.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent != null);
        return intent;
    }

    /** Confirms the login prompt that says this; what its button started from that screen. */
    private static Intent confirmLogin(String prompt, Activity from) {
        // The prompt is the latest dialog; its text is checked before tv_sure is clicked.
        assertEquals(prompt, dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Intent login = opened(from);
        // Only a start of LoginMain from the given screen passes, which is why callers pass the
        // circle page when the prompt comes from there.
        assertEquals(LoginMain.class.getName(), login.getComponent().getClassName());
        return login;
    }

    private static String dialogText() {
        // Reads tv_content of the latest shown dialog, which both the login prompt and the delete
        // confirmation use.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
    }

    /**
     * Works for any TextView subclass, such as buttons and labels found by id.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
