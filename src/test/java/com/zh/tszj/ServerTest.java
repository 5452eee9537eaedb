package com.zh.tszj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.android.baselib.net2.HttpClient;
import com.android.baselib.util.UButtonUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zh.tszj.api.API;
import com.zh.tszj.bean.UserInfo;
import com.zh.tszj.config.CacheData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Base of the app's tests: a fresh stand-in server for each test, and waits on its replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected StandInServer server;

    @Before
    public void startServer() throws ReflectiveOperationException {
        server = StandInServer.start(0);
        System.setProperty("baselib.http.baseUrl", server.baseUrl());
        // The app's double-tap guard keeps its last tap in a static field, which outlives a test
        // while Robolectric's clock starts afresh: forget it, so a test's first tap counts.
        Field clicked = UButtonUtil.class.getDeclaredField("clicked");
        clicked.setAccessible(true);
        clicked.setBoolean(null, false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets replies arrive (OkHttp answers on its own thread) until the condition holds, at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Runs the main looper's clock forward, running what falls due. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the screen that the given one launched last, as the system would. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing was started from " + from);
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
    /** Logs in through the server as a seed user (password 123456) and keeps the session as LoginMain does. */
    protected void login(String tel) {
        try {
            String body = HttpClient.getApi(API.class).login(tel, "123456").execute().body().string();
            JSONObject data = JSON.parseObject(body).getJSONObject("data");
            CacheData.setToken(data.getString("token"));
            CacheData.saveUser(data.toJavaObject(UserInfo.class));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that the manifest gives the view Intent the screen sent last, started with it. */
    protected static Activity viewed(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        try {
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The fragment that the screen's tab container shows, once there is one. */
    protected static Fragment shownTab(FragmentActivity screen) {
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) != null);
        return screen.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** A tap after the app's double-tap guard has passed. */
    protected static void tap(View view) {
        idleFor(600);
        assertTrue(view.performClick());
    }

    /** The list's row at a position, once a scroll to it has shown it. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idleFor(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    /** After a frame, a finger's scroll to the list's end: the last row on screen. */
    protected static View lastShown(RecyclerView list) {
        idleFor(100);
        list.scrollBy(0, 100000);
        idleFor(100);
        return list.getChildAt(list.getChildCount() - 1);
    }

    /** Scrolls list to its end and pulls the layout up past it, as a user does for the next page. */
    protected static void pullUp(SmartRefreshLayout refresh, RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleFor(100);
        long time = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        float y = refresh.getHeight() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y - 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y - 200, 0));
    }

    /** The picker opened from this screen, the system's document picker answering with the file. */
    protected static void pick(Activity screen, File file) {
        ShadowActivity.IntentForResult toPicker = shadowOf(screen).getNextStartedActivityForResult();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, toPicker.intent).setup().get();
        ShadowActivity.IntentForResult toSystem = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(toSystem.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(picker::isFinishing);
        shadowOf(screen).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    protected static File file(String name, String content) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A video file whose first frame the device's retriever gives back, as the video screen's cover. */
    protected static File video(String name, String content) throws IOException {
        File video = file(name, content);
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        return video;
    }
}
