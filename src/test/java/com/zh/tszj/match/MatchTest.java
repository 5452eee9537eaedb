/*
 * Drives the match screens in Robolectric against the in-process server inherited from ServerTest:
 * each test seeds or edits rows in server tables, logs in through login(tel) or stays logged out,
 * builds a screen, taps views and waits for asynchronous loads, then checks both the widgets and
 * the rows the server stored. Navigation runs from the match list to a match page, then out to its
 * entries, the all-entries list, the rules and reward pages, sign-up and publishing, and each
 * entry's praise, comments and replies. The login in CacheData and the server tables are the state
 * that tests and screens share. The private helpers at the end open screens with prepared intents,
 * build work rows, and read the intent or text a step produced.
 */
package com.zh.tszj.match;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.match.MatchCommentActivity;
import com.zh.tszj.activity.match.MatchDetailListActivity;
import com.zh.tszj.activity.match.MatchDetailMoreListActivity;
import com.zh.tszj.activity.match.MatchDetailsActivity;
import com.zh.tszj.activity.match.MatchDetailsVideoActivity;
import com.zh.tszj.activity.match.MatchKnowActivity;
import com.zh.tszj.activity.match.MatchListActivity;
import com.zh.tszj.activity.match.MatchPublishActivity;
import com.zh.tszj.activity.match.MatchRewardNoticeActivity;
import com.zh.tszj.activity.match.bean.MatchBean;
import com.zh.tszj.activity.match.bean.MatchCommentBean;
import com.zh.tszj.activity.match.bean.WorksBean;
import com.zh.tszj.activity.news.PublicVideoActivity;
import com.zh.tszj.config.CacheData;
import com.zh.tszj.activity.news.PublishWordsAndImgsActivity;
import com.zh.tszj.webview.PersonalHomepageActivity;
import com.zh.tszj.widget.gallery.PreviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import jp.wasabeef.richeditor.RichEditor;

/** Matches: the list, a match's page, its entries, signing up, publishing, reading, praise, comments. */
public class MatchTest extends ServerTest {

    /**
     * Checks the list's labels and its refresh, then that a row tap opens a match page carrying
     * the tapped match's bean and a sign-up tap opens the publish screen.
     */
    @Test
    public void listShowsTheMatchesReloadsAndOpensOne() {
        login("13800000002");
        // The intent names MatchListActivity explicitly; the later tests use buildActivity's
        // default intent for the same screen.
        ActivityController<MatchListActivity> screen = Robolectric.buildActivity(MatchListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MatchListActivity.class)).setup();
        MatchListActivity matches = screen.get();
        RecyclerView list = matches.findViewById(R.id.list_match);
        // The list fills asynchronously, so the test waits for the three seeded matches before
        // reading any row.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("成语新说大赛", text(row(list, 2), R.id.txt_match));
        // For the same logged-in user, the sign-up label differs by row: row 2 reads 立即参与 and row
        // 0 reads 立即报名.
        assertEquals("立即参与", text(row(list, 2), R.id.txt_signUp));
        assertEquals("立即报名", text(row(list, 0), R.id.txt_signUp));

        // A new match shows on refresh.
        JSONObject match = JSON.parseObject("{\"id\":\"9\",\"title\":\"楹联大赛\",\"type\":4,\"create_date\":\"2024-06-09 10:00:00\"}");
        // The row goes straight into the server table; the screen only sees it after the refresh
        // below reloads the list.
        server.table("activities").add(match);
        ((SmartRefreshLayout) matches.findViewById(R.id.refreshLayout)).autoRefresh();
        // Three seeded matches plus the new one give four rows.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // The new match lands at position 0, so the refreshed order puts it ahead of the three
        // seeded matches.
        assertEquals("楹联大赛", text(row(list, 0), R.id.txt_match));

        // With the new row at the top, the former row 2 is now at position 3; its page receives
        // the MatchBean with id "1".
        tap(row(list, 3));
        Activity detail = next(matches);
        assertEquals("1", ((MatchBean) detail.getIntent().getSerializableExtra("matchBean")).id);
        // Logged in, the sign-up label opens MatchPublishActivity directly, with no login prompt
        // in between.
        tap(row(list, 0).findViewById(R.id.txt_signUp));
        Activity publish = next(matches);
        assertTrue(publish instanceof MatchPublishActivity);
    }

    @Test
    public void signingUpFromTheListAsksALoginFirst() {
        // No login() call here, so the list is built logged out.
        MatchListActivity matches = Robolectric.buildActivity(MatchListActivity.class).setup().get();
        RecyclerView list = matches.findViewById(R.id.list_match);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        tap(row(list, 2).findViewById(R.id.txt_signUp));
        // From the list, a logged-out sign-up goes straight to LoginMain with action "return"; no
        // prompt dialog is involved.
        Intent login = shadowOf(matches).getNextStartedActivity();
        assertEquals(LoginMain.class.getName(), login.getComponent().getClassName());
        assertEquals("return", login.getAction());
    }

    @Test
    public void matchPageRanksItsEntriesAndLinksOn() {
        login("13800000002");
        // Row 2 of the match list opens a MatchDetailListActivity; the cast fails if a different
        // screen starts.
        MatchDetailListActivity detail = (MatchDetailListActivity) openMatch(2);
        TextView content = detail.findViewById(R.id.txt_content);
        assertEquals("用一幅图或一段视频讲述一个成语故事。", content.getText().toString());
        // The description uses its own typeface rather than the default one.
        assertTrue(content.getTypeface() != null && content.getTypeface() != Typeface.DEFAULT);
        // getCreatedFromResId shows which resource the ImageView's drawable was loaded from.
        assertEquals(R.mipmap.ic_txt_bg1, shadowOf(((ImageView) detail.findViewById(R.id.img_txt_bg)).getDrawable()).getCreatedFromResId());
        // For user 2 on this match, the page's action label reads 精选活动.
        assertEquals("精选活动", text(detail, R.id.txt_publish));
        RecyclerView list = detail.findViewById(R.id.rl_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Before any new praise, the picture-text entry 画蛇添足 ranks first with a score of 1.
        assertEquals("1", text(row(list, 0), R.id.txt_no));
        assertEquals("画蛇添足", text(row(list, 0), R.id.txt_title));
        assertEquals("1", text(row(list, 0), R.id.txt_score));
        assertEquals("竹林听雨", text(row(list, 0), R.id.author));

        // Two praises lift the video above it when the page shows again.
        for (String user : new String[]{"2", "3"}) {
            // Adds praises from users 2 and 3 for work 2, giving it a score of 2 against work 1's
            // score of 1.
            server.table("praises").add(JSON.parseObject("{\"kind\":\"work\",\"target_id\":\"2\",\"user_id\":\"" + user + "\"}"));
        }
        // The page is rebuilt from the same intent so that it loads the ranking again after the
        // praises were added.
        detail.finish();
        MatchDetailListActivity page = Robolectric.buildActivity(MatchDetailListActivity.class, detail.getIntent()).setup().get();
        RecyclerView ranked = page.findViewById(R.id.rl_list);
        // Waits for the order to change as well as the count: 守株待兔, now at 2 points, moves to rank
        // 1.
        waitFor(() -> ranked.getAdapter().getItemCount() == 2 && "守株待兔".equals(text(row(ranked, 0), R.id.txt_title)));
        assertEquals("2", text(row(ranked, 0), R.id.txt_score));
        assertEquals("2", text(row(ranked, 1), R.id.txt_no));
        tap(row(ranked, 0));
        // A video entry opens MatchDetailsVideoActivity with only its id under "ID"; a
        // picture-text entry, tapped next, opens MatchDetailsActivity with the whole WorksBean.
        assertEquals("2", started(page, MatchDetailsVideoActivity.class).getStringExtra("ID"));
        tap(row(ranked, 1));
        assertEquals("1", ((WorksBean) started(page, MatchDetailsActivity.class).getSerializableExtra("worksBean")).id);

        // The drawer's links (it slides only when drawn, so its state is not read here).
        tap(page.findViewById(R.id.img_menu));
        // Each drawer link is checked only through the intent it starts, which started() takes off
        // the queue.
        tap(page.findViewById(R.id.txt_know));
        // The rules page receives the type 2 in its "type" extra.
        assertEquals(2, started(page, MatchKnowActivity.class).getIntExtra("type", 0));
        tap(page.findViewById(R.id.txt_reward));
        started(page, MatchRewardNoticeActivity.class);
        tap(page.findViewById(R.id.txt_part_in));
        started(page, MatchListActivity.class);
        tap(page.findViewById(R.id.txt_more));
        // The "more" link passes the match bean, id "1", on to the all-entries screen.
        assertEquals("1", ((MatchBean) started(page, MatchDetailMoreListActivity.class).getSerializableExtra("matchBean")).id);
        // Closing the drawer is tapped only to see that it does not throw; nothing is asserted
        // afterwards.
        tap(page.findViewById(R.id.img_close));
    }

    @Test
    public void signingUpOnAMatchPageLoggedOutAsksALogin() {
        MatchListActivity matches = Robolectric.buildActivity(MatchListActivity.class).setup().get();
        RecyclerView list = matches.findViewById(R.id.list_match);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Logged out, a plain row tap still opens the match page; only the sign-up is guarded.
        tap(row(list, 1));
        Activity detail = next(matches);
        // The action label reads 立即报名 for a logged-out user.
        assertEquals("立即报名", text(detail, R.id.txt_publish));
        tap(detail.findViewById(R.id.txt_publish));
        // On the match page a logged-out sign-up first shows the 请您先登录账号 prompt.
        assertEquals("请您先登录账号", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // The prompt's confirm button starts LoginMain for a result from the match page, so it is
        // read with getNextStartedActivityForResult.
        ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(LoginMain.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("return", login.intent.getAction());
    }

    @Test
    public void allEntriesPageByTypeAndReload() {
        // Seeds 16 picture-text works (ids 100 to 115) in activity 1. With the 2 seeded works that
        // makes 18, or 15 on the first page and 3 more after the pull-up.
        for (int i = 0; i < 16; i++) {
            // The minute is 10 + i, so i = 0..15 gives the two-digit minutes 10..25, and 作品15
            // (10:25) is the newest.
            server.table("works").add(work(String.valueOf(100 + i), 1, "作品" + i, "2024-06-10 10:" + (10 + i) + ":00"));
        }
        Activity detail = openMatch(2);
        tap(detail.findViewById(R.id.txt_more1));
        MatchDetailMoreListActivity more = (MatchDetailMoreListActivity) next(detail);
        RecyclerView list = more.findViewById(R.id.rl_list);
        // The first page holds 15 of the 18 works, which is the page size the later counts rely
        // on.
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        // Newest first: 作品15, dated 10:25, heads the page.
        assertEquals("作品15", text(row(list, 0), R.id.txt_title));
        pullUp(more.findViewById(R.id.refreshLayout), list);
        // The pull-up appends the remaining 3 rows: 15 + 3 = 18.
        waitFor(() -> list.getAdapter().getItemCount() == 18);
        // The oldest seeded work, 画蛇添足, ends the list.
        assertEquals("画蛇添足", text(lastShown(list), R.id.txt_title));
        // Position 16 holds the seeded video work, and its row shows the author's name under
        // txt_author.
        View video = row(list, 16);
        assertEquals("守株待兔", text(video, R.id.txt_title));
        assertEquals("兰亭序", text(video, R.id.txt_author));
        tap(video);
        assertEquals("2", started(more, MatchDetailsVideoActivity.class).getStringExtra("ID"));
        tap(row(list, 17));
        // A picture-text row opens MatchDetailsActivity with its WorksBean, whose title is checked
        // here.
        assertEquals("画蛇添足", ((WorksBean) started(more, MatchDetailsActivity.class).getSerializableExtra("worksBean")).title);

        // This work is dated a day after every other one, so after the refresh it must come first.
        server.table("works").add(work("200", 1, "新作", "2024-06-11 10:00:00"));
        ((SmartRefreshLayout) more.findViewById(R.id.refreshLayout)).autoRefresh();
        // The refresh replaces the list with page 1 instead of appending to it, so the count
        // returns to 15 rather than 19, with 新作 on top.
        waitFor(() -> list.getAdapter().getItemCount() == 15 && "新作".equals(text(row(list, 0), R.id.txt_title)));
    }

    @Test
    public void rulesAndRewardShowTheirPictures() {
        // Opened logged out; the rules and reward links work without a login.
        Activity detail = openMatch(1);
        tap(detail.findViewById(R.id.txt_know));
        MatchKnowActivity know = (MatchKnowActivity) next(detail);
        // The rules page for this match shows the ic_know_sheying drawable.
        assertEquals(R.drawable.ic_know_sheying, shadowOf(((ImageView) know.findViewById(R.id.img_know)).getDrawable()).getCreatedFromResId());
        tap(know.findViewById(R.id.img_back));
        // The back arrow finishes the rules page.
        assertTrue(know.isFinishing());
        tap(detail.findViewById(R.id.txt_reward));
        MatchRewardNoticeActivity reward = (MatchRewardNoticeActivity) next(detail);
        ImageView notice = reward.findViewById(R.id.img_notice);
        // The reward picture is set asynchronously, so the test only waits for a drawable to
        // appear.
        waitFor(() -> notice.getDrawable() != null);
    }

    @Test
    public void signUpChecksNameAndPhoneAndTellsTheMatchPage() {
        // Logged in as user 1, who can sign up for the match on row 1.
        login("13800000001");
        Activity detail = openMatch(1);
        tap(detail.findViewById(R.id.txt_publish));
        // The sign-up starts the publish screen for a result with request code 101.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        // The publish screen is built from the captured intent so that its result can be handed
        // back to the match page further down.
        MatchPublishActivity publish = Robolectric.buildActivity(MatchPublishActivity.class, started.intent).setup().get();
        assertEquals(View.VISIBLE, publish.findViewById(R.id.rl_sign_up).getVisibility());
        int applies = server.table("activity_applies").size();
        tap(publish.findViewById(R.id.txt_publish));
        // An empty name is refused before any request is made, so the toast is asserted without
        // waiting.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.ed_name)).setText(" 张三 ");
        ((EditText) publish.findViewById(R.id.ed_phone)).setText("1380000");
        tap(publish.findViewById(R.id.txt_publish));
        // The name " 张三 " passes, but the 7-digit phone number is refused.
        assertEquals("请输入正确格式的手机号码", ShadowToast.getTextOfLatestToast());
        // Neither refusal added a row to activity_applies.
        assertEquals(applies, server.table("activity_applies").size());

        ((EditText) publish.findViewById(R.id.ed_phone)).setText("13900000001");
        tap(publish.findViewById(R.id.txt_publish));
        // The valid sign-up goes to the server, so the success toast arrives asynchronously.
        waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject apply = server.table("activity_applies").get(applies);
        // The row is tied to the match with id "2", which is the one opened from row 1, and to
        // user 1.
        assertEquals("2", apply.getString("activity_id"));
        assertEquals("1", apply.getString("user_id"));
        // The name is stored trimmed: " 张三 " becomes "张三".
        assertEquals("张三", apply.getString("name"));
        // After a successful sign-up the form hides, a summary of the name and phone shows, and
        // the publish buttons appear.
        assertEquals(View.GONE, publish.findViewById(R.id.rl_sign_up).getVisibility());
        assertEquals("姓名：张三", text(publish, R.id.txt_name1));
        assertEquals("手机：13900000001", text(publish, R.id.txt_phone1));
        assertEquals(View.VISIBLE, publish.findViewById(R.id.rl_publish_but).getVisibility());

        // Pressing back sets result code 102 on the publish screen.
        publish.onBackPressed();
        assertEquals(102, shadowOf(publish).getResultCode());
        // The result is passed back by hand, as Robolectric does not deliver it between separately
        // built activities; the match page then switches its label to 精选活动.
        shadowOf(detail).receiveResult(started.intent, 102, shadowOf(publish).getResultIntent());
        assertEquals("精选活动", text(detail, R.id.txt_publish));
    }

    @Test
    public void publishedEntriesShowAsMyEntryCard() throws Exception {
        // User 2 already has the seeded entry 画蛇添足 in match 1.
        login("13800000002");
        MatchListActivity matches = Robolectric.buildActivity(MatchListActivity.class).setup().get();
        RecyclerView list = matches.findViewById(R.id.list_match);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // For this user row 2's label opens MatchPublishActivity directly.
        tap(row(list, 2).findViewById(R.id.txt_signUp));
        MatchPublishActivity publish = (MatchPublishActivity) next(matches);
        // My entry from before shows on arrival.
        waitFor(() -> "画蛇添足".equals(text(publish, R.id.txt_work_title)));
        // While the user has an entry the publish buttons stay hidden; 再次 (txt_publish_again)
        // shows them again.
        assertEquals(View.GONE, publish.findViewById(R.id.rl_publish_but).getVisibility());
        tap(publish.findViewById(R.id.txt_publish_again));
        assertEquals(View.VISIBLE, publish.findViewById(R.id.rl_publish_but).getVisibility());

        tap(publish.findViewById(R.id.txt_publish_video));
        // The video composer's intent carries TYPE 3 and the match id; it is kept in `video` and
        // used again below to build the composer.
        Intent video = started(publish, PublicVideoActivity.class);
        assertEquals(3, video.getIntExtra("TYPE", 0));
        assertEquals("1", video.getStringExtra("activityId"));
        tap(publish.findViewById(R.id.txt_publish_txt));
        PublishWordsAndImgsActivity editor = (PublishWordsAndImgsActivity) next(publish);
        // The picture-text editor gets type 3 in its "type" extra as well.
        assertEquals(3, editor.getIntent().getIntExtra("type", 0));
        ((EditText) editor.findViewById(R.id.ed_title)).setText("亡羊补牢");
        ((RichEditor) editor.findViewById(R.id.editor)).setHtml("<p>羊圈补好了</p>");
        tap(editor.findViewById(R.id.txt_publish));
        // Publishing without a cover is refused, and works row 0 still holds the old title.
        assertEquals("请选择封面图片", ShadowToast.getTextOfLatestToast());
        assertEquals("画蛇添足", server.table("works").get(0).getString("title"));

        // The cover comes through the picker from the system's document picker.
        tap(editor.findViewById(R.id.img_add));
        // The editor starts the picture picker for a result, and the picker in turn starts the
        // system document picker for a result.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick.intent).setup().get();
        // A small temporary file with a .png name stands in for the picked image; only its Uri and
        // bytes reach the picker.
        File cover = File.createTempFile("cover", ".png");
        Files.write(cover.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The document picker's answer is delivered to the picture picker, which then finishes
        // with its own result.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(cover)));
        waitFor(picker::isFinishing);
        int uploads = server.table("uploads").size();
        // Relaying the picker's result to the editor sets off the cover upload; the count taken
        // before lets the wait detect the new upload row.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The upload is done once a row has been added and the latest dialog is no longer showing.
        waitFor(() -> server.table("uploads").size() > uploads && !ShadowDialog.getLatestDialog().isShowing());
        tap(editor.findViewById(R.id.txt_publish));
        // The publish screen, still open, updates its card to the new title once the editor's
        // publish succeeds.
        waitFor(() -> "亡羊补牢".equals(text(publish, R.id.txt_work_title)));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        // Works row 0 now holds the new title and the HTML that was set in the RichEditor.
        JSONObject mine = server.table("works").get(0);
        assertEquals("亡羊补牢", mine.getString("title"));
        assertEquals("<p>羊圈补好了</p>", mine.getString("content"));
        // The card shows the author name 竹林听雨 for user 2.
        assertEquals("竹林听雨", text(publish, R.id.txt_work_name));
        assertEquals(View.GONE, publish.findViewById(R.id.rl_publish_but).getVisibility());
        tap(publish.findViewById(R.id.ll_works));
        // A picture-text card opens MatchDetailsActivity with its WorksBean.
        assertEquals("亡羊补牢", ((WorksBean) started(publish, MatchDetailsActivity.class).getSerializableExtra("worksBean")).title);

        // A video entry from the gallery then replaces it; its card opens the player.
        tap(publish.findViewById(R.id.txt_publish_again));
        // The composer is built from the intent the publish screen started above, so it carries
        // TYPE 3 and the match id.
        PublicVideoActivity compose = Robolectric.buildActivity(PublicVideoActivity.class, video).setup().get();
        // video() and pick() come from ServerTest; they make a clip file and feed it to the
        // composer as the picked video.
        File clip = video("entry.mp4", "a clip for the match");
        pick(compose, clip);
        ((EditText) compose.findViewById(R.id.ed_title)).setText("守拙");
        tap(compose.findViewById(R.id.tv_submit));
        waitFor(() -> "守拙".equals(text(publish, R.id.txt_work_title)));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(compose.isFinishing());
        assertEquals(View.GONE, publish.findViewById(R.id.rl_publish_but).getVisibility());
        mine = server.table("works").get(0);
        // The entry is now a video, type 2.
        assertEquals(2, mine.getIntValue("type"));
        // The stored video_url begins with "files/". Without that prefix, the name looks up the
        // uploaded file on the server, which must match the clip byte for byte.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), server.file(mine.getString("video_url").substring("files/".length())));
        // A cover picture file was stored as well, even though the test supplied none.
        assertTrue(server.file(mine.getString("pic_url").substring("files/".length())).length > 0);
        tap(publish.findViewById(R.id.ll_works));
        // A video card opens the player with the entry's id.
        assertEquals(mine.getString("id"), started(publish, MatchDetailsVideoActivity.class).getStringExtra("ID"));

        // Another entrant's card is a video entry, which opens the player.
        login("13800000003");
        // Same intent as before, but now logged in as user 3, so the card shows that user's entry
        // 守株待兔.
        MatchPublishActivity theirs = Robolectric.buildActivity(MatchPublishActivity.class, publish.getIntent()).setup().get();
        waitFor(() -> "守株待兔".equals(text(theirs, R.id.txt_work_title)));
        tap(theirs.findViewById(R.id.ll_works));
        assertEquals("2", started(theirs, MatchDetailsVideoActivity.class).getStringExtra("ID"));
    }

    @Test
    public void pictureTextEntryShowsItsPagePraiseAndShare() throws Exception {
        login("13800000003");
        // User 3 views work 1, whose author is user 2.
        MatchDetailsActivity entry = openEntry("1");
        waitFor(() -> "画蛇添足".equals(text(entry, R.id.id_title)));
        assertEquals("竹林听雨", text(entry, R.id.id_name));
        assertEquals("1", text(entry, R.id.txt_zan));
        WebView body = entry.findViewById(R.id.webview);
        String image = server.baseUrl() + "files/seed/work1.png";
        // The body is loaded with loadDataWithBaseURL, and the image path is resolved against the
        // server's base URL.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains(image));
        // The page registers a JavaScript bridge named "uHtmlView"; reflection calls its
        // onImageClick(json, index) the way the page's script would.
        Object bridge = shadowOf(body).getJavascriptInterface("uHtmlView");
        Method onImageClick = bridge.getClass().getMethod("onImageClick", String.class, int.class);
        onImageClick.setAccessible(true);
        // The arguments are a JSON array of image URLs and the index of the tapped image, here 0.
        onImageClick.invoke(bridge, JSON.toJSONString(new String[]{image}), 0);
        assertTrue(next(entry) instanceof PreviewActivity);
        tap(entry.findViewById(R.id.iv_head));
        // The avatar opens the author's homepage with userId "2".
        assertEquals("2", started(entry, PersonalHomepageActivity.class).getStringExtra("userId"));

        // The first praise counts, the second is refused.
        TextView zan = entry.findViewById(R.id.txt_zan);
        tap(zan);
        // The count goes from the seeded 1 to 2 once the server accepts the praise.
        waitFor(() -> "2".equals(zan.getText().toString()));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        // After a praise, the icon switches to the red mipmap.
        assertEquals(R.mipmap.img_zan_red, shadowOf(zan.getCompoundDrawables()[0]).getCreatedFromResId());
        // Work 1 now has two praise rows: the seeded one and user 3's.
        assertEquals(2, server.table("praises").stream().filter(p -> "work".equals(p.getString("kind"))
                && "1".equals(p.getString("target_id"))).count());
        tap(zan);
        // The second tap is refused at once: the toast is asserted without waiting.
        assertEquals("亲，您已经点过赞了", ShadowToast.getTextOfLatestToast());

        // No WeChat here.
        tap(entry.findViewById(R.id.txt_share));
        // No WeChat client is installed in the test environment, so sharing shows this toast.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void entryMissesAreToldAndPraiseWantsALogin() {
        // Logged out, and no work has id 99.
        MatchDetailsActivity entry = openEntry("99");
        waitFor(() -> "作品不存在".equals(ShadowToast.getTextOfLatestToast()));
        tap(entry.findViewById(R.id.txt_zan));
        // Praising while logged out shows a prompt worded 请先登录账号, which differs from the 请您先登录账号
        // used elsewhere.
        assertEquals("请先登录账号", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());

        MatchDetailsVideoActivity video = openVideo("99");
        waitFor(() -> "作品不存在".equals(ShadowToast.getTextOfLatestToast()));
        tap(video.findViewById(R.id.txt_share));
        // With no data loaded, the video page refuses to share.
        assertEquals("无法获取数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentsPagePostDeleteAndOpenReplies() {
        // Adds 16 top-level comments (empty pid) by user 3 on work 1. The seeded comment makes 17
        // top-level ones: 15 on page 1 and 2 on page 2.
        for (int i = 0; i < 16; i++) {
            // The day cycles 04, 05, 06 through i % 3 + 4: i = 0 gives 06-04, i = 2 gives 06-06, i
            // = 3 gives 06-04 again.
            server.table("activity_comments").add(JSON.parseObject("{\"id\":\"" + (2000 + i) + "\",\"activity_user_id\":\"1\","
                    + "\"user_id\":\"3\",\"pid\":\"\",\"content\":\"第" + i + "楼\",\"create_date\":\"2024-06-0" + (i % 3 + 4) + " 10:00:00\"}"));
        }
        login("13800000001");
        ActivityController<MatchDetailsActivity> screen = Robolectric.buildActivity(MatchDetailsActivity.class, entry("1")).setup();
        MatchDetailsActivity entry = screen.get();
        RecyclerView list = entry.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        // Row 0 was written by user 3, so user 1 gets no delete button on it.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.tv_del).getVisibility());

        ((EditText) entry.findViewById(R.id.edit_comment)).setText("妙笔");
        tap(entry.findViewById(R.id.tv_send));
        // A posted comment reloads the list with the new comment first.
        waitFor(() -> "妙笔".equals(text(row(list, 0), R.id.tv_content)));
        // The newest table row is the comment just posted.
        JSONObject mine = server.table("activity_comments").get(server.table("activity_comments").size() - 1);
        assertEquals("妙笔", mine.getString("content"));
        tap(row(list, 0).findViewById(R.id.tv_del));
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The delete removes the server row and drops the list row locally: the count reads 14
        // without a reload.
        assertFalse(server.table("activity_comments").contains(mine));
        assertEquals(14, list.getAdapter().getItemCount());

        pullUp(entry.findViewById(R.id.refreshLayout), list);
        // Page 2 brings the 2 remaining top-level comments: 14 + 2 = 16.
        waitFor(() -> list.getAdapter().getItemCount() == 16);
        View seed = lastShown(list);
        assertEquals("构思巧妙", text(seed, R.id.tv_content));
        assertEquals("1回复", text(seed, R.id.tv_reply));
        // The seeded comment 构思巧妙 was written by user 1, so its delete button is visible.
        assertEquals(View.VISIBLE, seed.findViewById(R.id.tv_del).getVisibility());

        String shown = text(row(list, 0), R.id.tv_content);
        tap(row(list, 0).findViewById(R.id.tv_reply));
        Activity replies = next(entry);
        // The replies screen receives the tapped comment's bean under the key
        // "MatchCommentActivity".
        assertEquals(shown, ((MatchCommentBean) replies.getIntent().getSerializableExtra("MatchCommentActivity")).content);
        // Back from the replies: page 1 again.
        replies.finish();
        // Walking the entry screen through pause, stop and restart makes it reload page 1 on
        // return.
        screen.pause().stop().restart().start().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 15);

        // A new entry without comments shows the empty view.
        server.table("works").add(work("300", 1, "空", "2024-06-12 10:00:00"));
        MatchDetailsActivity empty = openEntry("300");
        // Work 300 has no comments, so the empty view shows.
        waitFor(() -> empty.findViewById(R.id.rel_not).getVisibility() == View.VISIBLE);
    }

    @Test
    public void commentingLoggedOutAsksALogin() {
        // Logged out: sending a comment must not reach the server.
        MatchDetailsActivity entry = openEntry("1");
        ((EditText) entry.findViewById(R.id.edit_comment)).setText("妙笔");
        tap(entry.findViewById(R.id.tv_send));
        assertEquals("请您先登录账号", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        // The table still holds only its 2 seeded rows.
        assertEquals(2, server.table("activity_comments").size());
    }

    @Test
    public void repliesPageAndGoToTheTappedUser() {
        // Adds 16 replies by user 2 under comment 1001. With the one seeded reply that is 17: 15
        // on page 1 and 2 more after the pull-up.
        for (int i = 0; i < 16; i++) {
            server.table("activity_comments").add(JSON.parseObject("{\"id\":\"" + (2000 + i) + "\",\"activity_user_id\":\"1\","
                    + "\"user_id\":\"2\",\"pid\":\"1001\",\"content\":\"回" + i + "\",\"create_date\":\"2024-06-05 10:00:00\"}"));
        }
        login("13800000002");
        MatchCommentActivity replies = openReplies();
        // The header shows the answered comment, 构思巧妙, written by 墨香居士.
        assertEquals("墨香居士", text(replies, R.id.tv_name));
        assertEquals("构思巧妙", text(replies, R.id.tv_content));
        RecyclerView list = replies.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        pullUp(replies.findViewById(R.id.refreshLayout), list);
        waitFor(() -> list.getAdapter().getItemCount() == 17);
        // The oldest of the added replies, 回15, ends the list.
        assertEquals("回15", text(lastShown(list), R.id.tv_content));

        tap(row(list, 0).findViewById(R.id.tv_reply));
        EditText input = replies.findViewById(R.id.edit_comment);
        // Tapping a reply's label puts that reply's author into the input hint as @name.
        assertEquals("@兰亭序", input.getHint().toString());
        input.setText("说得是");
        tap(replies.findViewById(R.id.tv_send));
        // After sending, the input is cleared and the list reloads page 1 (15 rows).
        waitFor(() -> "".equals(input.getText().toString()) && list.getAdapter().getItemCount() == 15);
        JSONObject reply = server.table("activity_comments").get(server.table("activity_comments").size() - 1);
        // The reply keeps the parent comment's pid and entry id and stores the answered author's
        // name in user_pname.
        assertEquals("1001", reply.getString("pid"));
        assertEquals("1", reply.getString("activity_user_id"));
        assertEquals("兰亭序", reply.getString("user_pname"));

        tap(row(list, 1).findViewById(R.id.tv_del));
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(14, list.getAdapter().getItemCount());
        // The reply with id 2000 is gone from the server table.
        assertNull(server.table("activity_comments").stream().filter(c -> "2000".equals(c.getString("id"))).findFirst().orElse(null));
    }

    /** The @name of a reply that names the comment it answers is a link: a tap answers the reply's author. */
    @Test
    public void theAtNameOfAReplyAnswersItsAuthor() {
        // The only reply on entry 1's comment ends with an @name, which is rendered as a clickable
        // span.
        login("13800000002");
        MatchCommentActivity replies = openReplies();
        RecyclerView list = replies.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        TextView content = row(list, 0).findViewById(R.id.tv_content);
        assertEquals("同感//@墨香居士", content.getText().toString());
        Layout layout = content.getLayout();
        // The text 同感//@墨香居士 has 9 characters, so last = 8, the index of 士.
        int last = content.getText().length() - 1;
        int line = layout.getLineForOffset(last);
        // x lies halfway between the leading edge of the last character and the line's right end;
        // the padding turns layout coordinates into view coordinates.
        float x = content.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(last) + layout.getLineRight(line)) / 2;
        float y = content.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long time = SystemClock.uptimeMillis();
        // A DOWN followed by an UP at the same point is what the text view's link handling treats
        // as a click on the span.
        content.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        // The hint names the reply's author, 兰亭序, not the 墨香居士 named in the text.
        assertEquals("@兰亭序", ((EditText) replies.findViewById(R.id.edit_comment)).getHint().toString());
    }

    /** A praise the server refuses (given meanwhile elsewhere) is told, and the button still takes taps. */
    @Test
    public void aRefusedPraiseLeavesTheButtonWorking() throws Exception {
        // User 3 has not yet praised either entry, so each praise below is a first one.
        login("13800000003");
        MatchDetailsActivity entry = openEntry("1");
        MatchDetailsVideoActivity video = openVideo("2");
        waitFor(() -> "画蛇添足".equals(text(entry, R.id.id_title)) && "守株待兔".equals(text(video, R.id.id_title)));
        for (Activity screen : new Activity[]{entry, video}) {
            String id = screen == entry ? "1" : "2";
            // Praises each entry with a direct HTTP GET under the same token, so the server
            // already holds the praise when the screen's button is tapped.
            try (InputStream in = new URL(server.baseUrl() + "activity/activityUserProductPraise?id=" + id
                    + "&token=" + CacheData.getToken()).openStream()) {
                // A reply state of 1 shows that the direct praise was accepted.
                assertEquals(1, JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getIntValue("state"));
            }
            TextView zan = screen.findViewById(R.id.txt_zan);
            // Clears earlier toasts so that the wait cannot be met by a toast left over from the
            // previous screen.
            ShadowToast.reset();
            tap(zan);
            waitFor(() -> "亲，您已经点过赞了".equals(ShadowToast.getTextOfLatestToast()));
            // After the refusal the button is still enabled, so it keeps taking taps.
            assertTrue(zan.isEnabled());
        }
    }

    @Test
    public void aMissingCommentCannotBeAnswered() {
        // The bean extra is null, as for a comment that cannot be found.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchCommentActivity.class)
                .putExtra("MatchCommentActivity", (Serializable) null);
        MatchCommentActivity replies = Robolectric.buildActivity(MatchCommentActivity.class, intent).setup().get();
        assertEquals("此评论无法回复", ShadowToast.getTextOfLatestToast());
        // Without a bean the replies screen shows a toast and finishes during setup.
        assertTrue(replies.isFinishing());
    }

    @Test
    public void videoEntryLoopsTakesPraiseAndComments() {
        login("13800000001");
        MatchDetailsVideoActivity entry = openVideo("2");
        waitFor(() -> "守株待兔".equals(text(entry, R.id.id_title)));
        JzvdStd player = entry.findViewById(R.id.videoPlayer);
        // The player's URL is the seeded video path resolved against the server's base URL.
        assertEquals(server.baseUrl() + "files/seed/work2.mp4", player.jzDataSource.getCurrentUrl());
        assertTrue(player.jzDataSource.looping);
        // Playback starts on its own: the player is preparing right after the page loads.
        assertEquals(Jzvd.STATE_PREPARING, player.state);

        tap(entry.findViewById(R.id.txt_zan));
        waitFor(() -> "1".equals(text(entry, R.id.txt_zan)));
        // The praise row records user 1 against work 2.
        assertNotNull(server.table("praises").stream().filter(p -> "work".equals(p.getString("kind"))
                && "2".equals(p.getString("target_id")) && "1".equals(p.getString("user_id"))).findFirst().orElse(null));

        ((EditText) entry.findViewById(R.id.edit_comment)).setText("好看");
        tap(entry.findViewById(R.id.tv_send));
        RecyclerView list = entry.findViewById(R.id.recyclerView);
        // The video entry starts with no comments, so the one just sent is the only row.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("好看", text(row(list, 0), R.id.tv_content));

        // work() leaves video_url empty, so this video entry has no address to play.
        server.table("works").add(work("400", 2, "无视频", "2024-06-12 10:00:00"));
        openVideo("400");
        waitFor(() -> "视频地址有误".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The match list's row at the position tapped: the match's page. */
    private Activity openMatch(int position) {
        // Built under the current login state; a position of 1 or 2 picks which seeded match
        // opens.
        MatchListActivity matches = Robolectric.buildActivity(MatchListActivity.class).setup().get();
        RecyclerView list = matches.findViewById(R.id.list_match);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        tap(row(list, position));
        return next(matches);
    }

    /** A picture-text entry as the match page's row opens it (the whole bean, here its id). */
    private static MatchDetailsActivity openEntry(String id) {
        // Only the bean's id is set; the screen loads the rest from the server.
        return Robolectric.buildActivity(MatchDetailsActivity.class, entry(id)).setup().get();
    }

    /** The replies of entry 1's one comment, opened from its reply label. */
    private static MatchCommentActivity openReplies() {
        // Entry 1 has exactly one top-level comment, so row 0's reply label opens its replies.
        MatchDetailsActivity entry = openEntry("1");
        RecyclerView comments = entry.findViewById(R.id.recyclerView);
        waitFor(() -> comments.getAdapter().getItemCount() == 1);
        tap(row(comments, 0).findViewById(R.id.tv_reply));
        return (MatchCommentActivity) next(entry);
    }

    /**
     * Wraps a WorksBean that has only its id set, under the key "worksBean", as
     * MatchDetailsActivity reads it.
     */
    private static Intent entry(String id) {
        WorksBean bean = new WorksBean();
        bean.id = id;
        return new Intent(RuntimeEnvironment.getApplication(), MatchDetailsActivity.class).putExtra("worksBean", bean);
    }

    private static MatchDetailsVideoActivity openVideo(String id) {
        // The video page needs only the entry's id, under "ID".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailsVideoActivity.class).putExtra("ID", id);
        return Robolectric.buildActivity(MatchDetailsVideoActivity.class, intent).setup().get();
    }

    /**
     * Builds a works row in activity 1 by user 3 with empty content, picture and video fields;
     * type 1 is used for picture-text and 2 for video, and the date string decides its place in
     * the lists.
     */
    private static JSONObject work(String id, int type, String title, String date) {
        return JSON.parseObject("{\"id\":\"" + id + "\",\"activity_id\":\"1\",\"user_id\":\"3\",\"type\":" + type
                + ",\"title\":\"" + title + "\",\"content\":\"\",\"pic_url\":\"\",\"video_url\":\"\",\"create_date\":\"" + date + "\"}");
    }

    /** The screen last started from the given one, which must be of the given class. */
    private static Intent started(Activity from, Class<? extends Activity> screen) {
        // getNextStartedActivity takes the intent off the shadow's queue, so successive calls
        // check successive starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Reads a TextView's text from a whole screen; the cast fails if the id names a view of
     * another kind.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Same as the version above, but searches inside a list row or another view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
