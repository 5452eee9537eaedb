/*
 * Robolectric tests that build MainActivity, the search screen and the collections screen against
 * the test server held by the base class, then check what the news screens show against
 * expectations computed from that server's own tables. Each test first seeds or edits those
 * tables, then builds the activity, then drives the main looper with waitFor or idleFor until
 * lists, pinned rows or the ticker reach the expected state. Private helpers find pager pages by
 * the tag FragmentPagerAdapter gives its fragments, read row titles from laid-out view holders,
 * and derive the expected order by sorting news rows by create_date, newest first. The offline
 * tests stop the server and clear the active network, so the app has only its local database to
 * show from.
 */
package com.zh.tszj.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.MainActivity;
import com.zh.tszj.activity.me.CollectDetailsActivity;
import com.zh.tszj.activity.me.fragment.PublishNewsFragment;
import com.zh.tszj.activity.news.NewsDetailsActivity;
import com.zh.tszj.activity.news.NewsDetailsAudioActivity;
import com.zh.tszj.activity.news.SearchNewsActivity;
import com.zh.tszj.activity.news.model.NewClassBean;
import com.zh.tszj.activity.news.model.NewsBean;
import com.zh.tszj.db.DatabaseUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** The news tab of MainActivity: category pages, the recommended page, search, the offline cache. */
public class NewsHomeTest extends ServerTest {

    @Test
    public void aCategoryTabPagesRefreshesAndGoesBackToTop() {
        // A fresh install: the tabs come from the categories that the first start fetches.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = shownTab(main).getView().findViewById(R.id.tabLayout);
        // Tab 0 is the recommended page, so N category rows give N + 1 tabs.
        assertEquals(server.table("news_classes").size() + 1, tabs.getTabCount());
        assertEquals("推荐", tabs.getTabAt(0).getText().toString());
        assertEquals("国学", tabs.getTabAt(1).getText().toString());

        // Selecting the tab and idling lets the pager create page 1 and send its first request.
        tabs.getTabAt(1).select();
        idleFor(100);
        View page = page(main, 1);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // These are category 1's list titles, newest first. The first page shows 10 of them, and
        // after a pull-up the list holds all of them.
        List<String> titles = newest(n -> n.getIntValue("class_id") == 1);
        // The list fills asynchronously, so the test polls for the count instead of idling a fixed
        // time.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(titles.get(0), title(list, 0));

        SmartRefreshLayout refresh = page.findViewById(R.id.refreshLayout);
        pullUp(refresh, list);
        waitFor(() -> list.getAdapter().getItemCount() == titles.size());
        assertEquals(titles.get(titles.size() - 1), lastTitle(list));
        // The go-to-top button brings the first visible row back to position 0, even after the
        // list was scrolled to its end.
        page.findViewById(R.id.img_top).performClick();
        idleFor(100);
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        // A refresh reloads page 1 and replaces the rows rather than appending, so the count falls
        // back from the full list to 10.
        refresh.autoRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(titles.get(0), title(list, 0));
    }

    @Test
    public void recommendedPageShowsPinnedItemsAndTheHotNewsTicker() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = page(main, 0);
        LinearLayout pinned = page.findViewById(R.id.layout_top);
        List<JSONObject> keys = server.table("news").stream().filter(n -> n.getIntValue("is_top") == 1)
                .sorted(Comparator.comparing((JSONObject n) -> n.getString("create_date")).reversed()).collect(Collectors.toList());
        // The pinned strip gets one child per is_top item, in the same newest-first order as keys.
        waitFor(() -> pinned.getChildCount() == keys.size());
        View first = pinned.getChildAt(0);
        assertEquals(keys.get(0).getString("title"), ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        long comments = server.table("news_comments").stream().filter(c -> keys.get(0).getString("id").equals(c.getString("news_id"))).count();
        // The count label is the number of comment rows for that item followed by "评论", for
        // example 3 comments give "3评论".
        assertEquals(comments + "评论", ((TextView) first.findViewById(R.id.tv_count_comment)).getText().toString());
        first.performClick();
        // Tapping a pinned row starts NewsDetailsActivity with the item id in the "ID" extra.
        assertEquals(keys.get(0).getString("id"), opened(main, NewsDetailsActivity.class).getStringExtra("ID"));

        // Page 1 of every category, with the small videos gathered into one strip row.
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Items with show_type 6 are the small videos. They are not separate rows; they all sit in
        // the single strip row.
        long videos = server.table("news").stream().filter(n -> n.getIntValue("show_type") == 6).count();
        // 11 rows means 10 list items plus the one video strip.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        List<String> all = newest(n -> true);
        pullUp(page.findViewById(R.id.refreshLayout), list);
        // After the second page there are 20 list items plus the strip, so the last row is the
        // 20th newest, all.get(19).
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        assertEquals(all.get(19), lastTitle(list));
        // The strip sits at adapter position 2. Scrolling there first makes sure its view holder
        // is laid out.
        list.scrollToPosition(2);
        idleFor(100);
        View strip = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("精彩小视频", ((TextView) strip.findViewById(R.id.tv_title)).getText().toString());
        // The strip holds one child view per small video in the table.
        assertEquals(videos, ((LinearLayout) strip.findViewById(R.id.layout_comment)).getChildCount());

        // The ticker shows the hot list (most read first) from its second item on, one every 3 s.
        List<String> hot = server.table("news").stream().filter(n -> n.getIntValue("show_type") != 6)
                .sorted(Comparator.comparingInt((JSONObject n) -> n.getIntValue("read_num")).reversed())
                .limit(5).map(n -> n.getString("title")).collect(Collectors.toList());
        // The hot list is the 5 most-read items that are not small videos. The ticker starts from
        // index 1, not 0.
        TextView notice = page.findViewById(R.id.tv_notice);
        // 900 ms is enough for the first tick to land on hot.get(1).
        idleFor(900);
        assertEquals(hot.get(1), notice.getText().toString());
        // 3100 ms covers exactly one 3 s period, so the ticker moves by one item only.
        idleFor(3100);
        assertEquals(hot.get(2), notice.getText().toString());

        // A refresh reloads the head; the ticker keeps one step per 3 s.
        ((SmartRefreshLayout) page.findViewById(R.id.refreshLayout)).autoRefresh();
        // Waiting for a different first child proves the pinned rows were rebuilt, not kept.
        waitFor(() -> pinned.getChildAt(0) != first);
        idleFor(900);
        // After the refresh the ticker goes on to hot.get(3) instead of starting again at
        // hot.get(1).
        assertEquals(hot.get(3), notice.getText().toString());
        idleFor(3100);
        assertEquals(hot.get(4), notice.getText().toString());
    }

    /** The news tab of a screen closed before its ticker answers: the late answer draws nothing and crashes nothing. */
    @Test
    public void aTickerAnswerAfterItsScreenClosedDrawsNothing() {
        // The screen starts with the index extra set to 4; the news tab is opened only later, by
        // clicking tv_news.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 4)).setup();
        // The test waits until the category rows are in the local database, since queryAll returns
        // null before that.
        waitFor(() -> DatabaseUtils.getHelper().queryAll(NewClassBean.class) != null);
        closed.get().findViewById(R.id.tv_news).performClick();
        Fragment news = closed.get().getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        // One task at a time until the first page is made and has asked, so that no answer is let in yet.
        String first = "android:switcher:" + R.id.viewPager + ":0";
        // Running one task at a time stops as soon as page 0 exists, so its request is sent but
        // not yet answered. The loop is bounded at 100 tasks.
        for (int i = 0; i < 100 && news.getChildFragmentManager().findFragmentByTag(first) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // If 100 tasks did not create page 0, the test fails here instead of going on with a wrong
        // setup.
        assertNotNull(news.getChildFragmentManager().findFragmentByTag(first));
        // The screen is destroyed while its ticker request is still pending, so the answer comes
        // in after the views are gone.
        closed.pause().stop().destroy();

        // The next screen runs on the same looper, so the late answer is delivered while it loads.
        // A crash there would fail this wait for its pinned rows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout pinned = page(main, 0).findViewById(R.id.layout_top);
        waitFor(() -> pinned.getChildCount() > 0);
    }

    @Test
    public void searchFindsTitlesPagesOnAndSaysWhenNothingMatches() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search bar starts SearchNewsActivity, and next(main) returns that started activity.
        shownTab(main).getView().findViewById(R.id.layout_search).performClick();
        SearchNewsActivity search = (SearchNewsActivity) next(main);
        EditText query = search.findViewById(R.id.edit_query);
        RecyclerView list = search.findViewById(R.id.recyclerView);
        View noResult = search.findViewById(R.id.rel_not);

        query.setText("节气");
        // This fires the keyboard's search action, which is what starts a query here.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<String> titles = newest(n -> n.getString("title").contains("节气"));
        // Search pages hold 15 rows, unlike the 10 on category pages.
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        pullUp(search.findViewById(R.id.refreshLayout), list);
        waitFor(() -> list.getAdapter().getItemCount() == titles.size());
        assertEquals(titles.get(titles.size() - 1), lastTitle(list));
        // rel_not stays hidden while there are matches.
        assertEquals(View.GONE, noResult.getVisibility());

        query.setText("没有这个标题");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query with no match shows rel_not and also empties the list, clearing the earlier
        // results.
        waitFor(() -> noResult.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** Without a network the recommended page shows the rows that the last first page of a tab cached. */
    @Test
    public void withoutNetworkTheNewsTabShowsTheCachedPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView online = page(main, 0).findViewById(R.id.recyclerView);
        RecyclerView category = page(main, 1).findViewById(R.id.recyclerView);
        // Both pages must have loaded, so that both first pages have written to the cache before
        // the test reads it.
        waitFor(() -> online.getAdapter().getItemCount() > 0 && category.getAdapter().getItemCount() > 0);
        // Every tab's first page replaces the one cache table: it holds the page that came last.
        List<NewsBean> cached = DatabaseUtils.getHelper().queryAll(NewsBean.class);

        // Stopping the server and clearing the active network together make the new screen take
        // its offline path.
        server.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView offline = page(main, 0).findViewById(R.id.recyclerView);
        idleFor(100);
        // The offline list matches the cache row for row in count and first title.
        assertEquals(cached.size(), offline.getAdapter().getItemCount());
        assertEquals(cached.get(0).title, title(offline, 0));
    }

    /** Offline after a start that cached the categories but no news: the category page shows an empty list. */
    @Test
    public void withoutNetworkAnEmptyCacheShowsEmptyPages() {
        // The categories stay but every news item is removed, so the first start caches categories
        // and no news.
        server.table("news").clear();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView online = page(first, 1).findViewById(R.id.recyclerView);
        // A fixed idle is used here, because polling for 0 rows would pass before any answer came.
        idleFor(500);
        assertEquals(0, online.getAdapter().getItemCount());

        server.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView offline = page(main, 1).findViewById(R.id.recyclerView);
        idleFor(100);
        // An empty cache gives an empty list, not an error or stale rows.
        assertEquals(0, offline.getAdapter().getItemCount());
    }

    /** The ticker opens a hot audio item on the audio page, as the pinned rows do. */
    @Test
    public void theTickerOpensAnAudioItemOnTheAudioPage() {
        JSONObject audio = server.table("news").stream().filter(n -> n.getIntValue("show_type") == 5).findFirst().get();
        // Raising read_num to 400 moves this audio item into the hot list, at the place the ticker
        // shows after 900 ms.
        audio.put("read_num", 400);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = page(main, 0);
        LinearLayout pinned = page.findViewById(R.id.layout_top);
        waitFor(() -> pinned.getChildCount() > 0);
        idleFor(900);
        TextView notice = page.findViewById(R.id.tv_notice);
        assertEquals(audio.getString("title"), notice.getText().toString());
        // Tapping the ticker opens NewsDetailsAudioActivity for an audio item, not the plain
        // detail page.
        tap(notice);
        assertEquals(audio.getString("id"), opened(main, NewsDetailsAudioActivity.class).getStringExtra("ID"));
    }

    /** A row of pictures shows its own item's pictures only, also when the list reuses a row that showed three. */
    @Test
    public void aPictureRowShowsOnlyItsOwnPictures() {
        JSONObject single = server.table("news").stream().filter(n -> "故宫里的二十四节气".equals(n.getString("title"))).findFirst().get();
        // This item is given exactly one picture, so its row should show one image view.
        single.put("showContentArr", Collections.singletonList("files/seed/news7a.png"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shownTab(main).getView().findViewById(R.id.layout_search).performClick();
        SearchNewsActivity search = (SearchNewsActivity) next(main);
        EditText query = search.findViewById(R.id.edit_query);
        RecyclerView list = search.findViewById(R.id.recyclerView);

        query.setText("苏绣");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The 苏绣 result has three pictures, so its row shows iv_img3. That row is then reused for
        // the next result.
        waitFor(() -> shows(list, "走进苏绣：一针一线间的匠心"));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_img3).getVisibility());

        // The new result reuses the three-picture view holder. The unused image views must be
        // reset and not keep the old images.
        query.setText("故宫");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shows(list, single.getString("title")));
        View row = row(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_img1).getVisibility());
        // The unused picture slots are INVISIBLE, not GONE, so they keep their space in the row.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_img2).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_img3).getVisibility());
    }

    /** In my collections, a ticked news row stays ticked while the next page loads, and is the one removed. */
    @Test
    public void aTickedRowStaysTickedWhileTheNextPageLoadsAndIsRemoved() {
        // This adds 12 news collects for user 1, with targets 11 to 22 and one date per day.
        // Target 22 has the latest date.
        for (int i = 11; i <= 22; i++) {
            JSONObject collect = new JSONObject();
            collect.put("id", String.valueOf(100 + i));
            collect.put("user_id", "1");
            collect.put("type", 1);
            collect.put("target_id", String.valueOf(i));
            collect.put("create_date", String.format("2024-07-%02d 12:00:00", i));
            server.table("collects").add(collect);
        }
        login("13800000001");
        CollectDetailsActivity screen = Robolectric.setupActivity(CollectDetailsActivity.class);
        idleFor(100);
        waitFor(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PublishNewsFragment && f.getView() != null));
        View news = screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PublishNewsFragment).findFirst().get().getView();
        RecyclerView list = news.findViewById(R.id.recyclerView);
        // The first page shows 10 collected rows.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        tap(screen.findViewById(R.id.txt_edit));
        // Row 0 is the newest collect; the final check shows its target is 22.
        String ticked = ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString();
        row(list, 0).findViewById(R.id.cb_del).performClick();

        pullUp(news.findViewById(R.id.refreshLayout), list);
        // The second page brings the list to 13 rows. The ticked row must still be first and still
        // checked.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals(ticked, ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.cb_del)).isChecked());
        tap(news.findViewById(R.id.txt_del));
        // Delete first asks for confirmation in a dialog; nothing is removed before tv_sure is
        // clicked.
        assertEquals("确定要删除已选择的数据？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // The table shrinks by exactly one, and the next line checks that the removed collect is
        // the ticked one.
        waitFor(() -> server.table("collects").size() == 14);
        assertTrue(server.table("collects").stream().noneMatch(c -> "22".equals(c.getString("target_id"))));
    }

    /** The news tab's pager page at this position. */
    private static View page(MainActivity main, int position) {
        // The idle lets the pager create the page's fragment. A page that was never created makes
        // this return throw a NullPointerException.
        Fragment news = shownTab(main);
        idleFor(100);
        return news.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    /** Whether the list shows this one row, once laid out. */
    private static boolean shows(RecyclerView list, String title) {
        // The idle inside the predicate lets layout run between polls, so the view holder for row
        // 0 exists.
        idleFor(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        // This is true only when the list has exactly one row and that row shows the given title.
        return list.getAdapter().getItemCount() == 1 && holder != null
                && title.equals(((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * This reads a row that must already be laid out; an off-screen position makes it throw a
     * NullPointerException.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The title of the last row on screen after a scroll to the list's end. */
    private static String lastTitle(RecyclerView list) {
        // lastShown gives the last row on screen after a scroll to the end.
        return ((TextView) lastShown(list).findViewById(R.id.tv_title)).getText().toString();
    }

    /** Titles of the list rows (small videos aside) that match, newest first, as the server orders them. */
    private List<String> newest(Predicate<JSONObject> match) {
        // Small videos are left out because they go into the strip row, not the list rows the
        // titles are compared with.
        return server.table("news").stream().filter(n -> n.getIntValue("show_type") != 6 && match.test(n))
                .sorted(Comparator.comparing((JSONObject n) -> n.getString("create_date")).reversed())
                .map(n -> n.getString("title")).collect(Collectors.toList());
    }

    private static Intent opened(MainActivity main, Class<?> screen) {
        // getNextStartedActivity takes the oldest started intent off the queue, so each call
        // checks the next screen opened.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // This fails if the started screen is of another class than the one expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
