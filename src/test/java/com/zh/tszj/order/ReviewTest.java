/*
 * Drives the order review list and the review-writing screen under Robolectric against the server
 * that ServerTest provides, using its login, waitFor, tap, row and next helpers. The first test
 * logs in and reads tab lists through OrderTest.tabList. It checks a filled tab, an empty tab and
 * a row tap, then clears the token and checks the logged-out path. The second test sets ratings
 * with synthetic touches and attaches photos through pick. pick plays out the full round trip from
 * the add cell to the picture picker and back. The upload counts are measured against a baseline
 * taken before submitting.
 */
package com.zh.tszj.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.baselib.view.URatingBar;
import com.luck.picture.lib.PictureSelectorActivity;
import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.order.CommentListActivity;
import com.zh.tszj.activity.order.OrderDetailsActivity;
import com.zh.tszj.activity.order.PublicCommentActivity;
import com.zh.tszj.config.CacheData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The review screens that nothing in the app starts yet. */
public class ReviewTest extends ServerTest {

    @Test
    public void reviewTabsListWhatTheOrderCallReturns() {
        // A logged-in session is needed so the list request is accepted; the three rows expected
        // next come from the server's data for this account.
        login("13800000001");
        CommentListActivity reviews = Robolectric.buildActivity(CommentListActivity.class, new Intent()).setup().get();
        RecyclerView all = OrderTest.tabList(reviews, 0);
        // The list fills after an asynchronous request, so the count is polled rather than read
        // once.
        waitFor(() -> all.getAdapter().getItemCount() == 3);
        assertEquals("墨韵书画坊", ((TextView) row(all, 0).findViewById(R.id.tv_title)).getText().toString());
        // Tab 1 asks for status 1: no order has it yet.
        RecyclerView good = OrderTest.tabList(reviews, 1);
        // The empty-state view is looked up from the list's grandparent, and the wait ends only
        // once it is shown.
        waitFor(() -> ((View) good.getParent().getParent()).findViewById(R.id.ll_no_order).getVisibility() == View.VISIBLE);
        assertEquals(0, good.getAdapter().getItemCount());
        // Tapping a row should start the order details screen, which next() reports as the
        // activity started from reviews.
        tap(row(all, 0));
        assertTrue(next(reviews) instanceof OrderDetailsActivity);

        // Logged out: the server's message, no list, and the login screen.
        CacheData.setToken("");
        CommentListActivity loggedOut = Robolectric.buildActivity(CommentListActivity.class, new Intent()).setup().get();
        RecyclerView none = OrderTest.tabList(loggedOut, 0);
        waitFor(() -> "登录过期,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, none.getAdapter().getItemCount());
        // The login screen starts after the failed request, so it is awaited with peek before
        // being taken with get.
        waitFor(() -> shadowOf(loggedOut).peekNextStartedActivity() != null);
        Intent login = shadowOf(loggedOut).getNextStartedActivity();
        assertEquals(LoginMain.class.getName(), login.getComponent().getClassName());
        assertEquals("return", login.getAction());
    }

    @Test
    public void starsNameTheRatingAndUpToThreePhotosUpload() throws Exception {
        PublicCommentActivity comment = Robolectric.buildActivity(PublicCommentActivity.class, new Intent()).setup().get();
        TextView assess = comment.findViewById(R.id.tv_assess);
        URatingBar stars = comment.findViewById(R.id.uRatingBar);
        // Each touch lifts the finger just short of the given mark, so 1.5, 2.5 and 4.5 land
        // inside the second, third and fifth star.
        touch(stars, 1.5f);
        assertEquals("差", assess.getText().toString());
        touch(stars, 2.5f);
        assertEquals("中", assess.getText().toString());
        touch(stars, 4.5f);
        assertEquals("好", assess.getText().toString());

        RecyclerView grid = comment.findViewById(R.id.mPhotoGridView);
        // Each pick adds one cell and asserts it, so after three picks three photos sit ahead of
        // the add cell.
        for (int i = 0; i < 3; i++) {
            pick(comment, grid, "photo" + i);
        }
        // Three photos: the add cell is gone.
        assertEquals(4, grid.getAdapter().getItemCount());
        // The add cell is still counted by the adapter as item 3 but is hidden.
        assertEquals(View.GONE, row(grid, 3).getVisibility());

        // Counting the shared uploads table first keeps the checks relative to whatever earlier
        // tests stored.
        int uploads = server.table("uploads").size();
        tap(comment.findViewById(R.id.btn_complete));
        waitFor(() -> server.table("uploads").size() == uploads + 3);
        // The third new upload holds the bytes "photo2", so files are sent in the order they were
        // picked.
        assertEquals("photo2", new String(server.file(server.table("uploads").get(uploads + 2).getString("name")), "UTF-8"));

        // A photo that is gone by the time of the upload: "上传失败", nothing stored.
        PublicCommentActivity second = Robolectric.buildActivity(PublicCommentActivity.class, new Intent()).setup().get();
        File lost = pick(second, second.findViewById(R.id.mPhotoGridView), "lost");
        // The file is deleted after it is in the grid, so the screen still holds its path when the
        // upload fails.
        assertTrue(lost.delete());
        tap(second.findViewById(R.id.btn_complete));
        waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // The count stays at the earlier total, so the failed submit stored nothing.
        assertEquals(uploads + 3, server.table("uploads").size());
    }

    /** Taps the add cell and picks one new picture file through the picker. */
    private static File pick(PublicCommentActivity comment, RecyclerView grid, String content) throws Exception {
        int count = grid.getAdapter().getItemCount();
        // The add cell is always the last item, at count - 1.
        tap(row(grid, count - 1));
        // The comment screen starts the picker for a result; this intent is kept so the answer can
        // be routed back to it.
        Intent toPicker = shadowOf(comment).getNextStartedActivityForResult().intent;
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, toPicker).setup().get();
        File file = File.createTempFile(content, ".png");
        // Each file's content is its own name, which is what the byte check after uploading
        // compares against.
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        // The picker itself starts another activity for a result; answering it with RESULT_OK and
        // a file Uri stands for choosing that file.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picker's result code and intent are only final once it is finishing.
        waitFor(picker::isFinishing);
        // The picker's reply goes back to the comment screen under the original request intent, as
        // the system would deliver it.
        shadowOf(comment).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(count + 1, grid.getAdapter().getItemCount());
        return file;
    }

    /** A finger lifted over the given star count. */
    private static void touch(URatingBar stars, float mark) {
        // With a width of 500 the step is 100, so a mark of 1.5 gives x = 148 at y = 10; only
        // ACTION_UP is dispatched.
        float step = stars.getWidth() / 5f;
        long now = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, step * mark - 2, 10, 0));
    }
}
