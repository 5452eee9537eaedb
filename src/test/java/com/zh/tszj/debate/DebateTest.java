/*
 * Drives the app's debate screens end to end against the test server. Each test seeds the server
 * by writing rows straight into its tables and checks results by reading those tables back.
 * Screens are built with Robolectric and driven through tap, pullUp, row, lastShown and waitFor
 * from the base class. The helpers at the end open a debate screen by id, read texts and dialogs,
 * and run the collect-then-share pair. A login before a screen is built or resumed changes what
 * its taps do, so several tests call login part way through. Counts below follow from the seed
 * rows the assertions show, such as three debates and one claim.
 */
package com.zh.tszj.debate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.android.baselib.view.UNavigationBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.debate.AddDebateActivity;
import com.zh.tszj.activity.debate.Debate1Activity;
import com.zh.tszj.activity.debate.Debate2Activity;
import com.zh.tszj.activity.debate.DebateActivity;
import com.zh.tszj.activity.debate.DebateCommentActivity;
import com.zh.tszj.activity.debate.DebateList1Activity;
import com.zh.tszj.activity.debate.DebateListActivity;
import com.zh.tszj.activity.debate.PublishCommentActivity;
import com.zh.tszj.activity.debate.dialog.DebateDetailsDialog;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.me.PublishDetailsActivity;
import com.zh.tszj.activity.me.fragment.PublishDebateFragment;
import com.zh.tszj.activity.news.model.NewsCommentBean;
import com.zh.tszj.webview.AndroidInterface;
import com.zh.tszj.webview.PersonalHomepageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Debates: list, create, the bubble screen, sides, discussion, replies, two columns, popup. */
public class DebateTest extends ServerTest {

    /**
     * The toast that every share tap here expects, since the share target's client is not
     * installed on the Robolectric device.
     */
    private static final String NO_WECHAT = "您还未安装微信客户端";

    /** The grid pages and refreshes, a row and the banner's bridge open the bubbles, adding needs a login. */
    @Test
    public void listPagesRefreshesAndOpensDebates() throws Exception {
        // Nine debates with ids 2000 to 2008 on successive days join the three seed debates,
        // making 12. The first page holds 10, led by the newest, id 2008 with title index 8.
        for (int i = 0; i < 9; i++) {
            add("discusses", 2000 + i, "title", "辩题" + i, "create_date", "2025-01-0" + (i + 1) + " 10:00:00");
        }
        DebateList1Activity list = Robolectric.buildActivity(DebateList1Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), DebateList1Activity.class)).setup().get();
        RecyclerView grid = list.findViewById(R.id.list_content);
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        assertEquals("辩题8", text(row(grid, 0), R.id.txt_title));
        pullUp(list.findViewById(R.id.refreshLayout), grid);
        // The pull-up loads the remaining 2, so the list ends with the oldest seed debate.
        waitFor(() -> grid.getAdapter().getItemCount() == 12);
        assertEquals("网络文学算不算文学", text(lastShown(grid), R.id.txt_title));
        // Rows 0 to 8 are the added debates, so row 9 is the first seed debate, with its
        // participant count and suffix.
        assertEquals("3人已参与", text(row(grid, 9), R.id.txt_participate_num));
        ((SmartRefreshLayout) list.findViewById(R.id.refreshLayout)).autoRefresh();
        // A refresh starts again from the first page and drops the list back to 10 rows.
        waitFor(() -> grid.getAdapter().getItemCount() == 10);

        // The one-column list pages the same way as the grid: 10, then 12.
        DebateListActivity column = Robolectric.buildActivity(DebateListActivity.class).setup().get();
        RecyclerView rows = column.findViewById(R.id.list_content);
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        pullUp(column.findViewById(R.id.refreshLayout), rows);
        waitFor(() -> rows.getAdapter().getItemCount() == 12);

        tap(row(grid, 0).findViewById(R.id.ll_item));
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(Debate1Activity.class.getName(), opened.getComponent().getClassName());
        // Row 0 is the newest added debate, so its id goes out as the string 2008.
        assertEquals("2008", opened.getStringExtra("debateId"));

        WebView banner = (WebView) ((ViewGroup) list.findViewById(R.id.web_banner)).getChildAt(0);
        // The banner's WebView is the only child of its container and loads the banner page under
        // the server's base URL.
        assertEquals(server.baseUrl() + "web/banner", shadowOf(banner).getLastLoadedUrl());
        // A page of another site that the banner goes on to gets no token.
        banner.loadUrl("http://example.com/");
        // The shadow WebView loads nothing, so onPageFinished is called by hand. For a host other
        // than the server's, the assertion requires that no script was evaluated, so that page
        // gets no token.
        shadowOf(banner).getWebViewClient().onPageFinished(banner, "http://example.com/");
        idleFor(100);
        assertNull(shadowOf(banner).getLastEvaluatedJavascript());
        // The bridge registered under the name android opens the bubble screen for the id it is
        // given, after the same 600 ms that tap waits.
        idleFor(600);
        ((AndroidInterface) shadowOf(banner).getJavascriptInterface("android")).jumpBanner("1002");
        assertEquals("1002", shadowOf(list).getNextStartedActivity().getStringExtra("debateId"));

        // Child 3 of the navigation bar is the add button. Logged out, it shows the login prompt,
        // whose confirm opens the login screen.
        View add = ((UNavigationBar) list.findViewById(R.id.uNavigationBar)).getChildAt(3);
        tap(add);
        assertEquals("请先登录账号", dialogText(R.id.tv_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertTrue(next(list) instanceof LoginMain);
        // After logging in through the server, the same button opens the add screen instead.
        login("13800000001");
        tap(add);
        assertTrue(next(list) instanceof AddDebateActivity);
    }

    /** The three checks in order, the cover uploaded, dates picked; the debate then shows in the list.
     *  In the start command's graphics mode, where the picked cover is decoded for real. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewDebateNeedsCoverTitleAndContentThenShowsInTheList() throws Exception {
        login("13800000001");
        DebateList1Activity list = Robolectric.buildActivity(DebateList1Activity.class).setup().get();
        RecyclerView grid = list.findViewById(R.id.list_content);
        // Only the three seed debates exist here, so one page of 3.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        tap(((UNavigationBar) list.findViewById(R.id.uNavigationBar)).getChildAt(3));
        AddDebateActivity add = (AddDebateActivity) next(list);
        View publish = ((UNavigationBar) add.findViewById(R.id.uNavigationBar)).getChildAt(4);
        // The size is kept to prove that failed checks post nothing, and to find the new row at
        // that index later.
        int before = server.table("discusses").size();
        tap(publish);
        // With nothing filled in, the cover is checked first.
        assertEquals("选择照片", ShadowToast.getTextOfLatestToast());

        tap(add.findViewById(R.id.img_add));
        // Unlike pick in the base class, the picker class comes from the intent, and a real 8 by 8
        // PNG is written so native graphics can decode it.
        Intent pickerIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(Class.forName(pickerIntent.getComponent().getClassName())
                .asSubclass(Activity.class), pickerIntent).setup().get();
        File png = new File(add.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's own next activity is the system document picker. Answering it with the
        // file's URI makes the picker finish with a result, which goes back to the add screen
        // under the original request intent.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        waitFor(picker::isFinishing);
        shadowOf(add).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ImageView cover = add.findViewById(R.id.img_add);
        // The cover's tag is set once the upload has answered, so a non-null tag means the cover
        // is in place.
        waitFor(() -> cover.getTag() != null);

        tap(publish);
        // With a cover, the title is checked next, then the content. The table size is unchanged
        // after both refusals.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.ed_title)).setText("古诗词该不该背");
        tap(publish);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.table("discusses").size());
        ((EditText) add.findViewById(R.id.ed_content)).setText("死记硬背还是理解为先？");
        // The end day is five days after today, and the start is today; each date goes through its
        // field's dialog.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 5);
        pickDate(add.findViewById(R.id.txt_start), Calendar.getInstance());
        pickDate(add.findViewById(R.id.txt_end), end);
        // %tF formats as year-month-day with dashes, the form the end field shows.
        assertEquals(String.format("%tF", end), text(add, R.id.txt_end));

        tap(publish);
        waitFor(add::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The new row is appended at index before. Its cover path starts with files/, where the
        // server keeps uploads, and its end date is that day followed by a time.
        JSONObject made = server.table("discusses").get(before);
        assertEquals("古诗词该不该背", made.getString("title"));
        assertTrue(made.getString("img_url").startsWith("files/"));
        assertTrue(made.getString("end_date").startsWith(String.format("%tF ", end)));

        ((SmartRefreshLayout) list.findViewById(R.id.refreshLayout)).autoRefresh();
        // After a refresh the seed three plus the new debate give 4, with the new one first.
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals("古诗词该不该背", text(row(grid, 0), R.id.txt_title));
    }

    /** A cover upload answered with a gateway's error page is no cover, and the app runs on. */
    @Test
    public void aCoverUploadAnsweredWithAnErrorPageIsNoCover() throws Exception {
        login("13800000001");
        AddDebateActivity add = Robolectric.buildActivity(AddDebateActivity.class).setup().get();
        // A second HTTP server on a free local port answers every request with a 502 and an HTML
        // page, and counts the requests.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger asked = new AtomicInteger();
        gateway.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
            asked.incrementAndGet();
        });
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Exceptions that escape any thread are collected instead of ending the run; the previous
        // handler is put back in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        gateway.start();
        try {
            // Points the base URL property at the gateway. The base class's setup sets it again
            // for the next test.
            System.setProperty("baselib.http.baseUrl", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/");
            tap(add.findViewById(R.id.img_add));
            pick(add, file("cover.png", "png"));
            // The single request is the cover upload. The sleep and the idle give the error
            // handling time on OkHttp's thread and then on the main thread before the gateway
            // stops.
            waitFor(() -> asked.get() == 1);
            Thread.sleep(500);
            idleFor(100);
        } finally {
            gateway.stop(0);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // No thread threw while handling the error page.
        assertEquals(Collections.emptyList(), crashes);
        tap(((UNavigationBar) add.findViewById(R.id.uNavigationBar)).getChildAt(4));
        // Publishing still stops at the cover check, so the error page was not taken as an
        // uploaded cover.
        assertEquals("选择照片", ShadowToast.getTextOfLatestToast());
    }

    /** The bubble screen: details, the looping video, bubbles every 2 s (one cycle after a return), the
     *  time window, the login prompt, sides, share, swipe up. */
    @Test
    public void bubbleScreenShowsCommentsAndLeadsToSidesAndDiscussion() {
        // Seed debate 1001, kept as a controller so the test can pause and resume it.
        ActivityController<Debate1Activity> screen = bubbles("1001");
        Debate1Activity debate = screen.get();
        waitFor(() -> "传统节日应该放更长的假吗".equals(text(debate, R.id.txt_title)));
        assertEquals("3", text(debate, R.id.txt_participate_num));

        VideoView video = debate.findViewById(R.id.videoPlayer);
        Uri uri = Uri.parse(shadowOf(video).getVideoURIString());
        // The video's URI ends in the raw resource id of the background clip.
        assertEquals(R.raw.debate_bg, Integer.parseInt(uri.getLastPathSegment()));
        MediaPlayer player = new MediaPlayer();
        // The prepared callback is fired by hand with a fresh MediaPlayer, and the screen must set
        // it to loop.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());

        LinearLayout container = debate.findViewById(R.id.ll_container);
        // The bobbing arrow's frames move the clock a little at each wait: count bubbles relatively.
        waitFor(() -> container.getChildCount() > 0);
        // The first bubble holds one seed comment; 2000 ms later the next bubble holds the other,
        // with its count label at one.
        assertEquals("弹性休假更好", bubbleText(container, 0));
        idleFor(2000);
        assertEquals("支持多放几天", bubbleText(container, 1));
        assertEquals("评 ×1", ((TextView) ((ViewGroup) container.getChildAt(1)).getChildAt(1)).getText().toString());
        // Back on the screen: one bubble at once, one for the reloaded comments, then still one per 2 s.
        int before = container.getChildCount();
        // Resuming adds one bubble at once and one for the reloaded comments, so two more; one 2 s
        // step later gives three.
        screen.pause().resume();
        waitFor(() -> container.getChildCount() == before + 2);
        idleFor(2000);
        assertEquals(before + 3, container.getChildCount());

        // A bubble's first child is the comment. Tapping it opens the reply screen with the
        // comment as a serializable extra keyed by that screen's name.
        tap(((ViewGroup) container.getChildAt(1)).getChildAt(0));
        NewsCommentBean comment = (NewsCommentBean) shadowOf(debate).getNextStartedActivity()
                .getSerializableExtra("DebateCommentActivity");
        assertEquals("支持多放几天", comment.content);

        // rl_f is the opposing side. Logged out, it shows the login prompt; after login the screen
        // is paused and resumed before the next tap.
        tap(debate.findViewById(R.id.rl_f));
        assertEquals("请先登录账号", dialogText(R.id.tv_content));
        login("13800000001");
        screen.pause().resume();
        tap(debate.findViewById(R.id.rl_f));
        Intent side = shadowOf(debate).getNextStartedActivity();
        assertEquals(PublishCommentActivity.class.getName(), side.getComponent().getClassName());
        // The side screen gets the opposing side's title and isZheng false; the default of true
        // makes the false check meaningful.
        assertEquals("不必延长", side.getStringExtra("title"));
        assertFalse(side.getBooleanExtra("isZheng", true));

        tap(debate.findViewById(R.id.img_share));
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());

        // A 400 px upward swipe on the content (y 900 to 500) opens the discussion page for the
        // same debate and finishes this one.
        View page = debate.findViewById(R.id.fl_content);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 900, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300, 500, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 500, 0));
        Intent up = shadowOf(debate).getNextStartedActivity();
        assertEquals(Debate2Activity.class.getName(), up.getComponent().getClassName());
        assertEquals("1001", up.getStringExtra("debateId"));
        assertTrue(debate.isFinishing());

        // Seed debate 1003 is past its time window: choosing a side gives the topic-ended toast
        // and starts nothing.
        Debate1Activity ended = bubbles("1003").get();
        waitFor(() -> "网络文学算不算文学".equals(text(ended, R.id.txt_title)));
        tap(ended.findViewById(R.id.rl_z));
        assertEquals("话题已结束", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(ended).getNextStartedActivity());
    }

    /** An empty argument is refused; an argument goes to its side and counts there. */
    @Test
    public void anArgumentGoesToTheChosenSide() {
        login("13800000001");
        Debate1Activity debate = bubbles("1001").get();
        waitFor(() -> "传统节日应该放更长的假吗".equals(text(debate, R.id.txt_title)));
        tap(debate.findViewById(R.id.rl_z));
        PublishCommentActivity publish = (PublishCommentActivity) next(debate);
        UNavigationBar bar = publish.findViewById(R.id.uNavigationBar);
        // The chosen side shows in the bar's child 2, and the bar's child 4 publishes.
        assertEquals("已选“应该延长”", ((TextView) bar.getChildAt(2)).getText().toString());
        ((EditText) publish.findViewById(R.id.ed_content)).setText("  ");
        // Whitespace-only content is refused, and the claims table keeps its single seed row.
        tap(bar.getChildAt(4));
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.table("claims").size());

        ((EditText) publish.findViewById(R.id.ed_content)).setText("一年只有一次团圆");
        tap(bar.getChildAt(4));
        waitFor(publish::isFinishing);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        // The new claim is appended at index 1 with the debate id, the side's title and user id 1.
        // The counterclaims table keeps its one seed row.
        JSONObject claim = server.table("claims").get(1);
        assertEquals("1001", claim.getString("discuss_id"));
        assertEquals("应该延长", claim.getString("title"));
        assertEquals("1", claim.getString("user_id"));
        assertEquals(1, server.table("counterclaims").size());

        DebateActivity sides = detail("1001");
        // The sides screen then counts 2 supporters for the chosen side and 1 for the other.
        waitFor(() -> "支持：2人".equals(text(sides, R.id.txt_zheng_num)));
        assertEquals("支持：1人", text(sides, R.id.txt_fan_num));
    }

    /** The discussion page: details, comments paging and the empty view, send, like, delete, reply,
     *  collect, share, back to the bubbles. */
    @Test
    public void discussionPageListsSendsLikesDeletesAndCollects() {
        // Fifteen top-level comments by user 3 join the seed comments of 1001. The first page
        // holds 15, and a pull-up brings the total of 17.
        comments("", "3", "观点", "2024-06-01 10:00:00");
        login("13800000001");
        Debate2Activity page = discussion("1001");
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 15 && "3人已参与".equals(text(page, R.id.txt_participate_num)));
        assertEquals("墨香居士", text(page, R.id.txt_name));
        // With rows present, the empty view stays invisible.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.rel_not).getVisibility());
        pullUp(page.findViewById(R.id.refreshLayout), list);
        waitFor(() -> list.getAdapter().getItemCount() == 17);

        EditText input = page.findViewById(R.id.edit_comment);
        input.setText("   ");
        // The send button is hidden while the input is blank after trimming.
        assertEquals(View.GONE, page.findViewById(R.id.tv_send).getVisibility());
        input.setText("说得好");
        tap(page.findViewById(R.id.tv_send));
        // After sending, the list reloads from the first page with the new comment first.
        waitFor(() -> list.getAdapter().getItemCount() == 15 && "说得好".equals(text(row(list, 0), R.id.tv_content)));
        JSONObject mine = server.table("discuss_comments").stream().filter(c -> "说得好".equals(c.getString("content")))
                .findFirst().get();
        assertEquals("1001", mine.getString("discuss_id"));

        // Row 1 is then seed comment 2. Liking it records a praise of kind discuss_comment for
        // target 2 by user 1, and the row's count turns to 1.
        tap(row(list, 1).findViewById(R.id.iv_zan));
        waitFor(() -> "1".equals(text(row(list, 1), R.id.tv_zan_count)));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("praises").stream().anyMatch(p -> "discuss_comment".equals(p.getString("kind"))
                && "2".equals(p.getString("target_id")) && "1".equals(p.getString("user_id"))));

        // Delete shows only on the user's own comment: it is invisible on row 1, and row 0's
        // removes the sent comment from the table.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.tv_del).getVisibility());
        tap(row(list, 0).findViewById(R.id.tv_del));
        waitFor(() -> "弹性休假更好".equals(text(row(list, 0), R.id.tv_content)));
        assertFalse(server.table("discuss_comments").contains(mine));

        // After the delete, row 1 is the other seed comment, and its reply button opens that
        // comment's thread.
        tap(row(list, 1).findViewById(R.id.tv_reply));
        Activity replies = next(page);
        assertTrue(replies instanceof DebateCommentActivity);
        assertEquals("支持多放几天", text(replies, R.id.tv_content));

        ImageView collect = page.findViewById(R.id.iv_collect);
        collectThenShare(collect, page.findViewById(R.id.img_share));
        // A second tap uncollects: the icon returns to its false image and the collect row goes.
        tap(collect);
        waitFor(() -> R.mipmap.ic_collect_false == shadowOf(collect.getDrawable()).getCreatedFromResId());
        assertTrue(server.table("collects").stream().noneMatch(c -> isDebateCollect(c, "1001")));
        // The down arrow goes back to the bubble screen for 1001 and finishes this page.
        tap(page.findViewById(R.id.img_down));
        assertEquals("1001", shadowOf(page).getNextStartedActivity().getStringExtra("debateId"));
        assertTrue(page.isFinishing());

        // Debate 1003 has no comments, so the empty view becomes visible.
        Debate2Activity empty = discussion("1003");
        waitFor(() -> empty.findViewById(R.id.rel_not).getVisibility() == View.VISIBLE);
    }

    /** Header and replies paging, send a reply, like, delete, reply to a reply; a missing comment. */
    @Test
    public void replyThreadPagesSendsLikesAndDeletes() {
        // Fifteen replies by user 2 under comment 1, ids 100 to 114. The discussion page still
        // lists only its 2 top-level comments.
        comments("1", "2", "回复", "2024-06-06 10:00:00");
        login("13800000001");
        Debate2Activity page = discussion("1001");
        RecyclerView comments = page.findViewById(R.id.recyclerView);
        waitFor(() -> comments.getAdapter().getItemCount() == 2);
        // Row 1 is comment 1, and its thread's header shows its author.
        tap(row(comments, 1).findViewById(R.id.tv_reply));
        DebateCommentActivity thread = (DebateCommentActivity) next(page);
        assertEquals("竹林听雨", text(thread, R.id.tv_name));
        RecyclerView list = thread.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        pullUp(thread.findViewById(R.id.refreshLayout), list);
        // Fifteen added replies plus the seed reply make 16. The last row is the seed reply, which
        // is older than the added ones.
        waitFor(() -> list.getAdapter().getItemCount() == 16);
        assertEquals("同意", text(lastShown(list), R.id.tv_content));

        ((EditText) thread.findViewById(R.id.edit_comment)).setText("我也这么想");
        tap(thread.findViewById(R.id.tv_send));
        waitFor(() -> list.getAdapter().getItemCount() == 15 && "我也这么想".equals(text(row(list, 0), R.id.tv_content)));
        JSONObject mine = server.table("discuss_comments").stream().filter(c -> "我也这么想".equals(c.getString("content")))
                .findFirst().get();
        // The sent reply carries pid 1 and the replied-to author's name.
        assertEquals("1", mine.getString("pid"));
        assertEquals("竹林听雨", mine.getString("user_pname"));

        // Row 1 is then reply 114, so the praise names that id.
        tap(row(list, 1).findViewById(R.id.iv_zan));
        waitFor(() -> "1".equals(text(row(list, 1), R.id.tv_zan_count)));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("praises").stream().anyMatch(p -> "114".equals(p.getString("target_id"))));
        // The header comment's like shows in the header.
        View head = thread.getWindow().getDecorView();
        // The header's count is read first rather than assumed. The header tap must raise it by
        // exactly one and switch the icon to the pressed image.
        String count = text(head, R.id.tv_zan_count);
        tap(thread.findViewById(R.id.iv_zan));
        waitFor(() -> String.valueOf(Integer.parseInt(count) + 1).equals(text(head, R.id.tv_zan_count)));
        assertEquals(R.mipmap.ic_zan_p, shadowOf(((ImageView) thread.findViewById(R.id.iv_zan)).getDrawable()).getCreatedFromResId());
        assertTrue(server.table("praises").stream().anyMatch(p -> "discuss_comment".equals(p.getString("kind"))
                && "1".equals(p.getString("target_id")) && "1".equals(p.getString("user_id"))));

        // A reply on a reply opens another thread, passing that reply.
        tap(row(list, 1).findViewById(R.id.tv_reply));
        NewsCommentBean nested = (NewsCommentBean) shadowOf(thread).getNextStartedActivity()
                .getSerializableExtra("DebateCommentActivity");
        assertEquals("回复14", nested.content);

        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.tv_del).getVisibility());
        tap(row(list, 0).findViewById(R.id.tv_del));
        waitFor(() -> !server.table("discuss_comments").contains(mine)
                && "回复14".equals(text(row(list, 0), R.id.tv_content)));

        // A null comment extra makes the screen finish at once with the cannot-reply toast.
        Intent none = new Intent(RuntimeEnvironment.getApplication(), DebateCommentActivity.class)
                .putExtra("DebateCommentActivity", (java.io.Serializable) null);
        DebateCommentActivity missing = Robolectric.buildActivity(DebateCommentActivity.class, none).setup().get();
        assertTrue(missing.isFinishing());
        assertEquals("此评论无法回复", ShadowToast.getTextOfLatestToast());
    }

    /** Both sides listed and paged on their own, praise once, collect, share, sides, back to the bubbles. */
    @Test
    public void twoColumnsPageOnTheirOwnAndTakePraise() {
        // Ten claims on 1001 by user 3, ids 100 to 109, plus the seed claim give 11 supporters, 10
        // on the first page. The other side has its one seed counterclaim.
        for (int i = 0; i < 10; i++) {
            add("claims", 100 + i, "discuss_id", "1001", "user_id", "3", "content", "主张" + i,
                    "create_date", "2024-06-01 10:00:00");
        }
        login("13800000001");
        DebateActivity sides = detail("1001");
        RecyclerView zheng = sides.findViewById(R.id.list_zheng);
        RecyclerView fan = sides.findViewById(R.id.list_fan);
        waitFor(() -> zheng.getAdapter().getItemCount() == 10 && fan.getAdapter().getItemCount() == 1
                && "应该延长".equals(text(sides, R.id.txt_zheng)));
        assertEquals("不必延长", text(sides, R.id.txt_fan));
        assertEquals("支持：11人", text(sides, R.id.txt_zheng_num));
        assertEquals("假期长了反而拥堵。", text(row(fan, 0), R.id.txt_content));
        // Paging one column leaves the other at its single row.
        pullUp(sides.findViewById(R.id.refreshLayout_zheng), zheng);
        waitFor(() -> zheng.getAdapter().getItemCount() == 11);
        assertEquals(1, fan.getAdapter().getItemCount());

        // The first praise on counterclaim 1 records kind counterclaim; a second tap gives the
        // already-liked toast.
        tap(row(fan, 0).findViewById(R.id.txt_zan));
        waitFor(() -> "1".equals(text(row(fan, 0), R.id.txt_zan)));
        assertTrue(server.table("praises").stream().anyMatch(p -> "counterclaim".equals(p.getString("kind"))
                && "1".equals(p.getString("target_id"))));
        tap(row(fan, 0).findViewById(R.id.txt_zan));
        assertEquals("亲，已经点过赞了", ShadowToast.getTextOfLatestToast());

        collectThenShare(sides.findViewById(R.id.iv_collect), sides.findViewById(R.id.img_share));
        tap(sides.findViewById(R.id.rl_f));
        Intent side = shadowOf(sides).getNextStartedActivity();
        assertEquals("不必延长", side.getStringExtra("title"));
        assertFalse(side.getBooleanExtra("isZheng", true));
        tap(sides.findViewById(R.id.img_down));
        assertEquals(Debate1Activity.class.getName(), shadowOf(sides).getNextStartedActivity().getComponent().getClassName());

        // On the sides screen the ended debate 1003 also refuses a side.
        DebateActivity ended = detail("1003");
        waitFor(() -> "算".equals(text(ended, R.id.txt_zheng)));
        tap(ended.findViewById(R.id.rl_z));
        assertEquals("话题已结束", ShadowToast.getTextOfLatestToast());
    }

    /** The popup shows the whole comment, its avatar opens the homepage, the close row closes it. */
    @Test
    public void fullTextPopupShowsTheCommentAndCloses() {
        Debate1Activity debate = bubbles("1001").get();
        NewsCommentBean comment = new NewsCommentBean();
        comment.user_id = "2";
        comment.user_name = "竹林听雨";
        comment.content = "支持多放几天，一家人能好好团聚。";
        // Built directly around a hand-made comment, without bubbles or a server reply.
        DebateDetailsDialog dialog = new DebateDetailsDialog(debate, comment);
        dialog.show();
        assertEquals("竹林听雨", ((TextView) dialog.findViewById(R.id.txt_user)).getText().toString());
        assertEquals(comment.content, ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
        // The avatar opens the homepage with the comment's user id.
        tap(dialog.findViewById(R.id.img_user));
        Intent home = shadowOf(debate).getNextStartedActivity();
        assertEquals(PersonalHomepageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("2", home.getStringExtra("userId"));
        dialog.findViewById(R.id.ll_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    /** My debates (Me): a ticked debate stays ticked while the next page loads, and is the one deleted. */
    @Test
    public void aTickedDebateStaysTickedWhenMoreLoad() {
        // Ten debates by user 1, ids 2000 to 2009, on successive days. With the seed they make 11
        // of user 1 and 13 in all.
        for (int i = 0; i < 10; i++) {
            add("discusses", 2000 + i, "user_id", "1", "title", "我的辩题" + i, "create_date", "2025-01-1" + i + " 10:00:00");
        }
        login("13800000001");
        PublishDetailsActivity screen = Robolectric.setupActivity(PublishDetailsActivity.class);
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        // The debates tab is page 2 of the pager, and its fragment is used only once its view
        // exists.
        idleFor(100);
        waitFor(() -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof PublishDebateFragment && f.getView() != null));
        View debates = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PublishDebateFragment).findFirst().get().getView();
        RecyclerView list = debates.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Edit mode shows the delete boxes; row 0 is id 2009, the newest.
        tap(screen.findViewById(R.id.txt_edit));
        assertEquals("我的辩题9", text(row(list, 0), R.id.txt_title));
        row(list, 0).findViewById(R.id.cb_del).performClick();
        // Loading page two must keep row 0 ticked.
        pullUp(debates.findViewById(R.id.refreshLayout), list);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.cb_del)).isChecked());
        tap(debates.findViewById(R.id.txt_del));
        assertEquals("确定要删除已选择的数据？", dialogText(R.id.tv_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // Only 2009 is removed, leaving 12.
        waitFor(() -> server.table("discusses").stream().noneMatch(d -> "2009".equals(d.getString("id"))));
        assertEquals(12, server.table("discusses").size());
    }

    /** A row put straight into the stand-in's table, as its seed holds rows. */
    private void add(String table, int id, String... keysAndValues) {
        // Ids are stored as strings, as the seed rows hold them. Arguments pair up as key then
        // value; an odd count throws ArrayIndexOutOfBoundsException at i + 1. For example,
        // add("claims", 100, "discuss_id", "1001") appends {"id":"100","discuss_id":"1001"}.
        JSONObject row = new JSONObject();
        row.put("id", String.valueOf(id));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        server.table(table).add(row);
    }

    /** Fifteen comments of a user on debate 1001 (pid "" for the debate itself), ids from 100. */
    private void comments(String pid, String user, String text, String date) {
        // The content gets its index appended, so a text of 回复 gives 回复0 to 回复14 for ids 100 to
        // 114.
        for (int i = 0; i < 15; i++) {
            add("discuss_comments", 100 + i, "discuss_id", "1001", "user_id", user, "pid", pid, "content", text + i,
                    "create_date", date);
        }
    }

    /**
     * Returns the controller after setup, so callers can pause and resume the screen or take it
     * with get.
     */
    private static ActivityController<Debate1Activity> bubbles(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Debate1Activity.class).putExtra("debateId", id);
        return Robolectric.buildActivity(Debate1Activity.class, intent).setup();
    }

    private static Debate2Activity discussion(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Debate2Activity.class).putExtra("debateId", id);
        return Robolectric.buildActivity(Debate2Activity.class, intent).setup().get();
    }

    private static DebateActivity detail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DebateActivity.class).putExtra("debateId", id);
        return Robolectric.buildActivity(DebateActivity.class, intent).setup().get();
    }

    /** The comment text of the bubble at a position of the bubble column. */
    private static String bubbleText(LinearLayout container, int position) {
        // A bubble row's child 0 holds the comment, whose child 1 is the text; the row's child 1
        // is the count label.
        ViewGroup pop = (ViewGroup) ((ViewGroup) container.getChildAt(position)).getChildAt(0);
        return ((TextView) pop.getChildAt(1)).getText().toString();
    }

    /** Opens the date dialog through the field and confirms the given day. */
    private static void pickDate(View field, Calendar day) {
        tap(field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
    }

    /** The collect icon collects debate 1001 for user 1 and shows it; share says WeChat is missing. */
    private void collectThenShare(ImageView collect, View share) {
        // Needs user 1 logged in, since the collect row is matched on that user.
        tap(collect);
        waitFor(() -> R.mipmap.ic_collect_true == shadowOf(collect.getDrawable()).getCreatedFromResId());
        assertTrue(server.table("collects").stream().anyMatch(c -> isDebateCollect(c, "1001")));
        tap(share);
        assertEquals(NO_WECHAT, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Type 2 marks a debate collect in the server's collects table.
     */
    private static boolean isDebateCollect(JSONObject row, String id) {
        return "2".equals(row.getString("type")) && id.equals(row.getString("target_id"))
                && "1".equals(row.getString("user_id"));
    }

    private static String dialogText(int id) {
        // Reads only the most recent dialog, so it must be called right after the tap that opened
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
