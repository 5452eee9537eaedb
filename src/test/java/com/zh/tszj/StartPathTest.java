/*
 * Walks the app's opening screens: the launcher with its two halves, the shop and forum splashes,
 * the guide and the main and forum homes. Each test sets up a screen with Robolectric and drives
 * it by clicks, back presses or the main looper's clock. It then checks the screen launched, the
 * latest toast, or the rows that reached the local database. The splashes wait on a delay, so
 * tests run the clock 1700 ms before looking at what was started. The guide test depends on its
 * own order: finishing the guide is what sends the later splash to the main screen.
 */
package com.zh.tszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zh.tszj.activity.GuideActivity;
import com.zh.tszj.activity.MainActivity;
import com.zh.tszj.activity.Welcome1Activity;
import com.zh.tszj.activity.Welcome2Activity;
import com.zh.tszj.activity.forum.CrossingActivity;
import com.zh.tszj.activity.forum.activity.ForumHomeActivity;
import com.zh.tszj.activity.forum.fragment.HomeForumFragment;
import com.zh.tszj.activity.news.fragment.HomeNewsFragment;
import com.zh.tszj.activity.shop.fragment.HomeShopFragment;
import com.zh.tszj.activity.shop.model.GoodsClass;
import com.zh.tszj.activity.shop.model.HomeStoreBean;
import com.zh.tszj.bean.Advert1Bean;
import com.zh.tszj.bean.AdvertBean;
import com.zh.tszj.bean.NoticeBean;
import com.zh.tszj.db.DatabaseUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The start path: the launcher, both splashes, the guide and the two homes. */
public class StartPathTest extends ServerTest {

    @Test
    public void launcherOpensEitherHalfAndTwoBacksLeave() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The manifest's launcher must be the two-halved crossing screen, the one the start
        // command opens.
        assertEquals(CrossingActivity.class.getName(),
                app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name);
        CrossingActivity crossing = Robolectric.setupActivity(CrossingActivity.class);
        crossing.findViewById(R.id.iv_left).performClick();
        // The left half opens the forum splash and finishes the crossing screen, so it does not
        // stay in the back stack.
        assertEquals(Welcome2Activity.class.getName(), shadowOf(crossing).getNextStartedActivity().getComponent().getClassName());
        assertTrue(crossing.isFinishing());

        // A fresh screen for each case, since the previous one was finished or already started
        // something.
        crossing = Robolectric.setupActivity(CrossingActivity.class);
        crossing.findViewById(R.id.iv_right).performClick();
        assertEquals(Welcome1Activity.class.getName(), shadowOf(crossing).getNextStartedActivity().getComponent().getClassName());

        crossing = Robolectric.setupActivity(CrossingActivity.class);
        crossing.onBackPressed();
        // The first back press only shows the press-again toast and keeps the screen open; the
        // second, right after it, finishes it.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(crossing.isFinishing());
        crossing.onBackPressed();
        assertTrue(crossing.isFinishing());
    }

    @Test
    public void shopSplashCachesHomeDataThenShowsTheGuideOnFirstRun() {
        Welcome1Activity welcome = Robolectric.setupActivity(Welcome1Activity.class);
        // The splash fills the local cache from the server before it moves on. Goods classes
        // number one more than the server table, and the next assertion shows the extra row is the
        // first. Polling stops only once every cached kind has rows.
        waitFor(() -> cached(GoodsClass.class) == server.table("goods_classes").size() + 1
                && cached(NoticeBean.class) > 0 && cached(AdvertBean.class) > 0 && cached(Advert1Bean.class) > 0
                && cached(HomeStoreBean.class) > 0);
        assertEquals("推荐", DatabaseUtils.getHelper().queryAll(GoodsClass.class).get(0).cat_name);
        // 1700 ms lets the splash's delay run out; a fresh test has no record of the guide, so the
        // guide opens.
        idleFor(1700);
        assertTrue(next(welcome) instanceof GuideActivity);
    }

    @Test
    public void guideRecordsItWasSeenSoTheSplashOpensMainAfterwards() {
        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        // Starting the app from the guide records that it was seen, which the splash below reads.
        guide.findViewById(R.id.tv_start).performClick();
        assertTrue(next(guide) instanceof MainActivity);

        Welcome1Activity welcome = Robolectric.setupActivity(Welcome1Activity.class);
        idleFor(1700);
        // Read without building the main screen: only the splash's choice after the same delay is
        // checked.
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forumSplashOpensTheForumHomeWithItsPosts() {
        Welcome2Activity welcome = Robolectric.setupActivity(Welcome2Activity.class);
        idleFor(1700);
        ForumHomeActivity home = (ForumHomeActivity) next(welcome);
        Fragment tab = home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        // The forum home shows the forum tab at once, and its posts list fills from the server.
        assertTrue(tab instanceof HomeForumFragment && tab.isVisible());
        RecyclerView posts = tab.getView().findViewById(R.id.recyclerView);
        waitFor(() -> posts.getAdapter().getItemCount() > 0);
    }

    @Test
    public void mainShowsTheTabThatIndexNames() {
        // An index of 3 selects the shop tab: its label takes the red highlight while news keeps
        // the grey.
        Intent intent = new Intent().putExtra("index", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TextView shop = main.findViewById(R.id.tv_shop);
        TextView news = main.findViewById(R.id.tv_news);
        assertEquals(Color.parseColor("#D23B2E"), shop.getCurrentTextColor());
        assertEquals(Color.parseColor("#666666"), news.getCurrentTextColor());
        assertTrue(shownTab(main) instanceof HomeShopFragment);

        // A click on news moves the highlight at once, but the fragment swap is waited for.
        news.performClick();
        assertEquals(Color.parseColor("#D23B2E"), news.getCurrentTextColor());
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof HomeNewsFragment);
        Fragment newsPage = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        assertTrue(newsPage instanceof HomeNewsFragment && newsPage.isVisible());
        // Switching back hides the news fragment rather than removing it, so the same instance can
        // report isHidden.
        shop.performClick();
        waitFor(newsPage::isHidden);
    }

    /** Rows the local cache holds for a bean (none before its table is made). */
    private static int cached(Class<?> bean) {
        // Returning 0 for null lets waitFor poll before the splash has written anything.
        List<?> rows = DatabaseUtils.getHelper().queryAll(bean);
        return rows == null ? 0 : rows.size();
    }
}
