/*
 * Drives the news detail screens end to end under Robolectric, against the test server that
 * ServerTest provides. Each test logs in as a seeded user and opens one kind of news screen:
 * article, video, audio, link or the short-video pager. It taps views, then polls with waitFor
 * until the UI shows the server's answer. Finally it checks the server's collects, praises and
 * news_comments tables for the rows the taps should have written. The tests write to the shared
 * server tables, and the counts they expect depend on the seed rows. Helpers build each screen
 * from the intent a feed tap would send, find views that have no id of their own, and advance both
 * the looper clock and real time for media playback.
 */
package com.zh.tszj.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.baselib.view.UNavigationBar;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.MainActivity;
import com.zh.tszj.activity.news.CommentActivity;
import com.zh.tszj.activity.news.NewsDetailsActivity;
import com.zh.tszj.activity.news.NewsDetailsAllVideoActivity;
import com.zh.tszj.activity.news.NewsDetailsAudioActivity;
import com.zh.tszj.activity.news.NewsDetailsVideoActivity;
import com.zh.tszj.activity.news.NewsDetailsWebActivity;
import com.zh.tszj.activity.news.fragment.VideoItemFragment;
import com.zh.tszj.activity.news.model.NewsBean;
import com.zh.tszj.activity.news.model.NewsCommentBean;
import com.zh.tszj.widget.gallery.PreviewActivity;
import com.zh.tszj.widget.gallery.model.GalleryPhotoModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

/** Reading a news item of each kind, its comments and their replies (jobs N4-N10). */
public class NewsDetailTest extends ServerTest {

    /**
     * The toast every share tap in these tests is expected to end at, whichever screen the share
     * comes from.
     */
    private static final String NO_WECHAT = "您还未安装微信客户端";

    /**
     * Opens article 2 as user 1. The title is polled because the detail arrives from the server
     * after setup returns.
     */
    @Test
    public void articleShowsItsBodyPreviewsImagesCollectsAndShares() throws Exception {
        login("13800000001");
        NewsDetailsActivity detail = open(NewsDetailsActivity.class, "2");
        TextView title = detail.findViewById(R.id.id_title);
        waitFor(() -> "宋代山水画的意境".equals(title.getText().toString()));
        assertEquals("曰十三编辑部", text(detail, R.id.id_name));
        WebView body = detail.findViewById(R.id.webview);
        String image = server.baseUrl() + "files/seed/news2.png";
        // The body reaches the WebView as data with a base URL, so the check reads that HTML: it
        // must carry the image as an absolute URL on the test server.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains(image));

        // A tap on the image in the page reaches the app through the page's bridge.
        Object bridge = shadowOf(body).getJavascriptInterface("uHtmlView");
        // The bridge's class need not be public, and a reflective call on such a class fails
        // unless access is forced, even for a public method.
        Method onImageClick = bridge.getClass().getMethod("onImageClick", String.class, int.class);
        onImageClick.setAccessible(true);
        idleFor(600);
        // The bridge takes the image list as a JSON array string plus the tapped index. With one
        // image at index 0, the preview's counter must read "1/1".
        onImageClick.invoke(bridge, JSON.toJSONString(new String[]{image}), 0);
        // next(detail) yields the screen that detail started, so the preview's intent extras can
        // be read directly.
        Activity preview = next(detail);
        assertTrue(preview instanceof PreviewActivity);
        @SuppressWarnings("unchecked")
        List<GalleryPhotoModel> photos = (List<GalleryPhotoModel>) preview.getIntent().getSerializableExtra("resourceList");
        assertEquals(image, photos.get(0).url);
        assertEquals("1/1", text(preview, R.id.tv_index));

        // The seed user has this article collected already: the first tap cancels, the second collects.
        tap(detail.findViewById(R.id.iv_collect));
        waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.table("collects").stream().noneMatch(c -> isCollect(c, "2", "1", 1)));
        tap(detail.findViewById(R.id.iv_collect));
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.table("collects").stream().anyMatch(c -> isCollect(c, "2", "1", 1)));

        // The share image in the navigation bar has no id of its own; shareButton finds it by
        // position and state.
        UNavigationBar bar = detail.findViewById(R.id.uNavigationBar);
        tap(shareButton(bar));
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Article 1 starts with two seed comments. Row 0 belongs to another user, so its delete label
     * is INVISIBLE, while row 1 already has one reply.
     */
    @Test
    public void commentsArePostedPraisedDeletedAndOpenTheirReplies() {
        login("13800000001");
        NewsDetailsActivity detail = open(NewsDetailsActivity.class, "1");
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.tv_del).getVisibility());
        assertEquals("1回复", text(row(list, 1), R.id.tv_reply));

        EditText input = detail.findViewById(R.id.edit_comment);
        input.setText("好文章");
        // Once the input holds text, the comment icon is GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.iv_comment).getVisibility());
        tap(detail.findViewById(R.id.tv_send));
        // The posted comment lands at row 0 and the input is cleared, so the list shows newest
        // first.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("好文章", text(row(list, 0), R.id.tv_content));
        assertEquals("", input.getText().toString());
        // The server row itself is kept so that the deletion can later be checked by looking it up
        // in the table.
        JSONObject mine = server.table("news_comments").stream().filter(c -> "好文章".equals(c.getString("content")))
                .findFirst().get();
        assertEquals("1", mine.getString("user_id"));

        // After the insert, the seed comment at row 1 is server id 2, which is why the praise row
        // must carry target_id "2".
        tap(row(list, 1).findViewById(R.id.iv_zan));
        waitFor(() -> "1".equals(text(row(list, 1), R.id.tv_zan_count)));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("praises").stream().anyMatch(p -> "news_comment".equals(p.getString("kind"))
                && "2".equals(p.getString("target_id")) && "1".equals(p.getString("user_id"))));

        // Only the signed-in user's own comment shows its delete label.
        View del = row(list, 0).findViewById(R.id.tv_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        tap(del);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(server.table("news_comments").contains(mine));

        // With the list back to two rows, row 1 is comment 1. Its replies screen receives the
        // whole comment bean under the extra key "CommentActivity".
        tap(row(list, 1).findViewById(R.id.tv_reply));
        Activity replies = next(detail);
        NewsCommentBean parent = (NewsCommentBean) replies.getIntent().getSerializableExtra("CommentActivity");
        assertEquals("1", parent.id);
        assertEquals("竹林听雨", text(replies, R.id.tv_name));
    }

    /**
     * Seeds 50 replies (ids 100 to 149) to comment 1 of news 1. With the seed's single reply that
     * makes 51, so the first page holds 50 and a pull-up brings the 51st.
     */
    @Test
    public void aReplyGoesToTheTappedUserAndRepliesPageByFifty() {
        for (int i = 0; i < 50; i++) {
            JSONObject reply = new JSONObject();
            reply.put("id", String.valueOf(100 + i));
            reply.put("news_id", "1");
            reply.put("user_id", "3");
            reply.put("pid", "1");
            reply.put("content", "第" + i + "楼");
            reply.put("create_date", "2024-06-11 10:00:00");
            server.table("news_comments").add(reply);
        }
        login("13800000002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class).putExtra("ID", "1");
        // The controller is kept so that the article can be taken through a pause-to-resume cycle
        // once the replies screen closes.
        ActivityController<NewsDetailsActivity> screen = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup();
        NewsDetailsActivity detail = screen.get();
        RecyclerView comments = detail.findViewById(R.id.recyclerView);
        waitFor(() -> comments.getAdapter().getItemCount() == 2);
        // Calls the article's load-more handler directly rather than through a swipe.
        detail.onLoadMore(detail.findViewById(R.id.refreshLayout));
        tap(row(comments, 1).findViewById(R.id.tv_reply));
        CommentActivity replies = (CommentActivity) next(detail);
        RecyclerView list = replies.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 50);
        // The parent comment's praise count starts at 1, and user 2's tap raises it to 2.
        assertEquals("1", text(replies, R.id.tv_zan_count));
        tap(replies.findViewById(R.id.iv_zan));
        waitFor(() -> "2".equals(text(replies, R.id.tv_zan_count)));
        // pullUp loads the next page, adding the one reply that did not fit in 50.
        pullUp(replies.findViewById(R.id.refreshLayout), list);
        waitFor(() -> list.getAdapter().getItemCount() == 51);

        // Tapping reply on a reply sets the input hint to "@" plus that reply's author, and opens
        // the soft keyboard.
        tap(lastShown(list).findViewById(R.id.tv_reply));
        EditText input = replies.findViewById(R.id.edit_comment);
        assertEquals("@墨香居士", input.getHint().toString());
        InputMethodManager keyboard = (InputMethodManager) replies.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        input.setText("同意");
        tap(replies.findViewById(R.id.tv_send));
        // After a send the list reloads from page one, so it falls back to 50 rows with the new
        // reply on top.
        waitFor(() -> "".equals(input.getText().toString()) && list.getAdapter().getItemCount() == 50);
        // The newest table row is the reply just sent. pid is the parent comment, user_pname is
        // the name being answered, and user_id is the sender, user 2.
        JSONObject reply = server.table("news_comments").get(server.table("news_comments").size() - 1);
        assertEquals("1", reply.getString("pid"));
        assertEquals("墨香居士", reply.getString("user_pname"));
        assertEquals("2", reply.getString("user_id"));
        // The shown text is the content followed by "@" and the addressee's name. The keyboard is
        // closed after the send.
        assertEquals("同意@墨香居士", text(row(list, 0), R.id.tv_content));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // Back on the article, the comment counts its new replies.
        replies.finish();
        // Stopping and restarting the article re-runs its resume path. That refreshes the comment,
        // whose reply count is 1 seed + 50 added + 1 sent = 52.
        screen.pause().stop().restart().start().resume();
        waitFor(() -> "52回复".equals(text(row(comments, 1), R.id.tv_reply)));
        // Replies do not become top-level comments, so the article still lists two.
        assertEquals(2, comments.getAdapter().getItemCount());
    }

    /**
     * ShadowMediaPlayer needs media info for each source. This one gives every source 60000 ms of
     * length and no preparation delay.
     */
    @Test
    public void videoItemPlaysItsVideoTakesCommentsAndCollects() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        login("13800000001");
        NewsDetailsVideoActivity detail = open(NewsDetailsVideoActivity.class, "4");
        waitFor(() -> "昆曲《牡丹亭》选段".equals(text(detail, R.id.id_title)));
        NiceVideoPlayer player = detail.findViewById(R.id.mNiceVideoPlayer);
        // The controller is the player's second child. Its cover image turns GONE once playback
        // starts, which is what playing waits for.
        TxVideoPlayerController controller = (TxVideoPlayerController) player.getChildAt(1);
        playing(() -> controller.imageView().getVisibility() == View.GONE);

        EditText input = detail.findViewById(R.id.edit_comment);
        input.setText("唱得真好");
        tap(detail.findViewById(R.id.tv_send));
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // News 4 starts without comments, so the posted one is the only row.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("唱得真好", text(row(list, 0), R.id.tv_content));
        assertTrue(server.table("news_comments").stream().anyMatch(c -> "4".equals(c.getString("news_id"))
                && "唱得真好".equals(c.getString("content"))));

        tap(detail.findViewById(R.id.iv_collect));
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.table("collects").stream().anyMatch(c -> isCollect(c, "4", "1", 1)));
        tap(detail.findViewById(R.id.iv_share));
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());

        // Reopened, the video shows as collected, and a tap uncollects it.
        NewsDetailsVideoActivity again = open(NewsDetailsVideoActivity.class, "4");
        ImageView collect = again.findViewById(R.id.iv_collect);
        waitFor(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.mipmap.ic_collect_true);
        tap(collect);
        waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.table("collects").stream().noneMatch(c -> isCollect(c, "4", "1", 1)));
    }

    @Test
    public void audioItemPlaysOnALoopUnderItsCover() {
        login("13800000001");
        NewsDetailsAudioActivity detail = open(NewsDetailsAudioActivity.class, "5");
        waitFor(() -> "古琴曲《流水》赏析".equals(text(detail, R.id.id_title)));
        JzvdStd player = detail.findViewById(R.id.videoPlayer);
        assertEquals(server.baseUrl() + "files/seed/liushui.mp3", player.jzDataSource.getCurrentUrl());
        assertTrue(player.jzDataSource.looping);
        assertEquals(Jzvd.STATE_PREPARING, player.state);
        // The system hands the player its surface once the screen is drawn; then the audio plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Robolectric never draws, so the surface callback is called by hand with a 100 by 100
        // texture. The media info is set just before, so preparation succeeds.
        player.mediaInterface.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        playing(() -> player.state == Jzvd.STATE_PLAYING);
        ImageView play = detail.findViewById(R.id.iv_play);
        // The play image toggles playback and swaps its icon: the play icon while paused, the
        // pause icon while playing.
        tap(play);
        playing(() -> player.state == Jzvd.STATE_PAUSE);
        assertEquals(R.mipmap.video_play_normal, shadowOf(play.getDrawable()).getCreatedFromResId());
        tap(play);
        playing(() -> player.state == Jzvd.STATE_PLAYING);
        assertEquals(R.mipmap.video_pause_normal, shadowOf(play.getDrawable()).getCreatedFromResId());

        EditText input = detail.findViewById(R.id.edit_comment);
        input.setText("余音绕梁");
        tap(detail.findViewById(R.id.tv_send));
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("余音绕梁", text(row(list, 0), R.id.tv_content));
    }

    @Test
    public void linkItemOpensItsPageInTheWebView() {
        JSONObject news = server.table("news").get(5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsWebActivity.class)
                .putExtra("link_url", news.getString("link_url")).putExtra("ID", news.getString("id"));
        NewsDetailsWebActivity page = Robolectric.buildActivity(NewsDetailsWebActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        waitFor(() -> (server.baseUrl() + "web/article?id=6").equals(shadowOf(web).getLastLoadedUrl()));
        // Back finishes the screen.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void shortVideoPagerPlaysPraisesCollectsSharesAndComments() {
        login("13800000002");
        ActivityController<NewsDetailsAllVideoActivity> pager = openShortVideos(1);
        VideoItemFragment page = shownPage(pager.get());
        NewsBean video = (NewsBean) page.getArguments().getSerializable("news");
        assertEquals(video.title, text(page.getView(), R.id.tv_title));
        JzvdStd player = page.getView().findViewById(R.id.videoPlayer);
        assertEquals(server.baseUrl() + "files/seed/v2.mp4", player.jzDataSource.getCurrentUrl());
        assertEquals(Jzvd.STATE_NORMAL, player.state);
        tap(player.textureViewContainer);
        assertEquals(Jzvd.STATE_PREPARING, player.state);

        tap(page.getView().findViewById(R.id.iv_zan));
        waitFor(() -> "1".equals(text(page.getView(), R.id.tv_zan_count)));
        // A praise on the video itself is stored with kind "news", and short-video collects use
        // type 3.
        assertTrue(server.table("praises").stream().anyMatch(p -> "news".equals(p.getString("kind"))
                && video.id.equals(p.getString("target_id")) && "2".equals(p.getString("user_id"))));

        tap(page.getView().findViewById(R.id.iv_collect));
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.table("collects").stream().anyMatch(c -> isCollect(c, video.id, "2", 3)));
        tap(page.getView().findViewById(R.id.iv_share));
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());

        // The comment label reveals the comment panel. After the send the list holds two rows, so
        // this video already had one comment.
        tap(page.getView().findViewById(R.id.tv_comment));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.constraintLayout).getVisibility());
        ((EditText) page.getView().findViewById(R.id.edit_comment)).setText("好看");
        tap(page.getView().findViewById(R.id.tv_send));
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("好看", text(row(list, 0), R.id.tv_content));

        // The pager's back image finishes with result code 201.
        pager.get().findViewById(R.id.iv_back).performClick();
        assertEquals(201, shadowOf(pager.get()).getResultCode());
    }

    @Test
    public void anEmptyCommentIsRefused() {
        login("13800000002");
        VideoItemFragment page = shownPage(openShortVideos(0).get());
        tap(page.getView().findViewById(R.id.tv_send));
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
    }

    /**
     * fastjson's getIntValue returns 0 when "type" is missing, so such rows never match type 1 or
     * 3.
     */
    private static boolean isCollect(JSONObject row, String target, String user, int type) {
        return target.equals(row.getString("target_id")) && user.equals(row.getString("user_id"))
                && row.getIntValue("type") == type;
    }

    /** A news row's tap: the screen for its kind with the item's "ID". */
    private static <T extends Activity> T open(Class<T> screen, String id) {
        // setup() runs create, start and resume, so the screen has already begun loading when it
        // is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ID", id);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The news tab's recommended page, its small-video strip tapped at the given video. */
    private static ActivityController<NewsDetailsAllVideoActivity> openShortVideos(int index) {
        // Builds the main screen and takes the tab on show, so the short-video intent comes from a
        // real feed tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment news = shownTab(main);
        idleFor(100);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the first page's fragment and its feed list.
        RecyclerView feed = news.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView().findViewById(R.id.recyclerView);
        // The recommended feed holds 11 items, and row 2 holds the video strip, whose children are
        // indexed by the argument.
        waitFor(() -> feed.getAdapter().getItemCount() == 11);
        LinearLayout strip = row(feed, 2).findViewById(R.id.layout_comment);
        tap(strip.getChildAt(index).findViewById(R.id_2.iv_video));
        // The started intent is captured rather than run, then fed to a newly built pager
        // activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailsAllVideoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewsDetailsAllVideoActivity.class, intent).setup();
    }

    /** The pager's page on screen, once its comments have loaded. */
    private static VideoItemFragment shownPage(NewsDetailsAllVideoActivity pager) {
        // Picks the fragment whose user-visible hint is set, checks that it shows the video at the
        // pager's current position in the "Bean" extra's videoList, and waits for its comments. A
        // page with no comments would time out here.
        android.support.v4.view.ViewPager viewPager = pager.findViewById(R.id.viewpager);
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoItemFragment && f.getUserVisibleHint()) {
                NewsBean shown = (NewsBean) f.getArguments().getSerializable("news");
                NewsBean expected = ((NewsBean) pager.getIntent().getSerializableExtra("Bean")).videoList.get(viewPager.getCurrentItem());
                assertEquals(expected.id, shown.id);
                RecyclerView list = f.getView().findViewById(R.id.recyclerView);
                waitFor(() -> list.getAdapter().getItemCount() > 0);
                return (VideoItemFragment) f;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The navigation bar's right image, the share button. */
    private static View shareButton(UNavigationBar bar) {
        // Index 0 is skipped, so the first visible ImageView with a click listener after it is
        // returned. If none is found, an AssertionError is thrown.
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            if (v instanceof ImageView && v.hasOnClickListeners() && v.getVisibility() == View.VISIBLE && i > 0) {
                return v;
            }
        }
        throw new AssertionError("no share button");
    }

    /** Waits for the media player, whose events run on its own thread and on the clock. */
    private static void playing(BooleanSupplier condition) {
        // Runs up to 200 rounds of 50 ms clock time plus 25 ms real sleep, about 10 s simulated
        // and 5 s of wall time. The real sleep lets the player's own thread post its events. If
        // the condition still fails, the final assert fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idleFor(50);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Throws ClassCastException if the id is not a TextView. The View overload below reads a row
     * or a fragment's view in the same way.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
