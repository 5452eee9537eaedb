/*
 * Drives the news publishing screens end to end under Robolectric against the test server that
 * ServerTest provides, and reads results back from the server's tables ("news", "uploads",
 * "news_classes") and stored files. Each test opens a screen, either from the news tab's camera
 * menu through menu or directly with Robolectric.buildActivity, fills it in and taps its publish
 * button. publish then waits for the screen to finish and returns the one news row it added. The
 * video tests register Robolectric's camera, camcorder, media player and metadata data before the
 * recorder or player is built, because those screens use them as they start. RecordingShadow
 * overrides MediaRecorder's stop so that a stopped recording leaves a real file behind.
 */
package com.zh.tszj.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.graphics.Bitmap;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.baselib.view.UNavigationBar;
import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.MainActivity;
import com.zh.tszj.activity.debate.AddDebateActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.news.NewsDetailsAllVideoActivity;
import com.zh.tszj.activity.news.PublicNewsActivity;
import com.zh.tszj.activity.news.PublicVideoActivity;
import com.zh.tszj.activity.news.PublishWordsAndImgsActivity;
import com.zh.tszj.activity.news.SelectNewClassActivity;
import com.zh.tszj.activity.news.fragment.VideoItemFragment;
import com.zh.tszj.activity.news.model.NewClassBean;
import com.zh.tszj.db.DatabaseUtils;
import com.zh.tszj.lib.video.videoplayer.MVideoKey;
import com.zh.tszj.lib.video.videoplayer.MVideoPlayerActivity;
import com.zh.tszj.lib.video.videoplayer.VideoPlayerStandard;
import com.zh.tszj.lib.video.videorecord.MVideoRecordActivity;
import com.zh.tszj.lib.video.videorecord.record.JCameraView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import cn.jzvd.JzvdStd;
import jp.wasabeef.richeditor.RichEditor;

/** Publishing from the news tab's menu: articles, videos, the recorder and the players (N11-N15, N20, N21). */
public class NewsPublishTest extends ServerTest {

    /** The camera, microphone and storage were allowed earlier, as the news tab and the recorder ask. */
    @Before
    public void allowDevices() {
        // @Before runs this for every test. The two recorder tests then deny CAMERA on top of this
        // grant to reach their refusal and re-grant paths.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void anArticleWithAnImageAndACoverIsPublishedInTheChosenCategory() throws IOException {
        login("13800000001");
        MainActivity main = mainWithCategories();
        PublishWordsAndImgsActivity editor = (PublishWordsAndImgsActivity) menu(main, R.id.tv_news_article);
        int before = server.table("news").size();
        // An empty title stops publishing at the first check. The later size comparison against
        // before shows that no news row was added.
        tap(editor.findViewById(R.id.txt_publish));
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());

        ((EditText) editor.findViewById(R.id.ed_title)).setText("说《兰亭序》");
        RichEditor rich = editor.findViewById(R.id.editor);
        // Robolectric loads no page, so the page-finished callback is sent by hand with the
        // editor's setup page URL. This puts the editor into its ready state before any of its
        // scripts run.
        WebViewClient page = shadowOf(rich).getWebViewClient();
        page.onPageFinished(rich, "file:///android_asset/editor.html");
        tap(editor.findViewById(R.id.action_insert_image));
        pick(editor, file("inline.png", "inline picture"));
        // The inline picture is the first upload. The wait needs both one row in uploads and a
        // closed loading dialog before the editor's follow-up script, RE.focus, is checked.
        uploaded(1);
        assertEquals("javascript:RE.focus();", shadowOf(rich).getLastEvaluatedJavascript());
        String inline = lastUpload();
        // The editor's script reports what the user wrote around the inserted picture.
        String html = "<p>天下第一行书</p><img src=\"" + server.baseUrl() + "files/" + inline + "\" alt=\"\">";
        page.shouldOverrideUrlLoading(rich, "re-callback://" + URLEncoder.encode(html, "UTF-8"));

        tap(editor.findViewById(R.id.img_add));
        pick(editor, file("cover.png", "cover picture"));
        // The cover is the second upload, so lastUpload now names the cover and not the inline
        // picture.
        uploaded(2);
        String cover = lastUpload();

        tap(editor.findViewById(R.id.txt_publish));
        // The title and cover are set but no category is chosen yet, so the category check fires
        // and the news table keeps its size.
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.table("news").size());

        tap(editor.findViewById(R.id.txt_add_fenlei));
        ShadowActivity.IntentForResult toClasses = shadowOf(editor).getNextStartedActivityForResult();
        // The category screen is built from the exact intent the editor started for a result, so
        // it gets the same extras as a real launch.
        SelectNewClassActivity classes = Robolectric.buildActivity(SelectNewClassActivity.class, toClasses.intent).setup().get();
        RecyclerView grid = classes.findViewById(R.id.rv_class);
        // The grid is complete once it has one item per server category.
        waitFor(() -> grid.getAdapter().getItemCount() == server.table("news_classes").size());
        TextView first = row(grid, 0).findViewById(R.id.txt_class);
        // Before any tap, the first category is drawn in white as the selected one.
        assertEquals(Color.WHITE, first.getCurrentTextColor());
        // Grid position 1 is 书画, which the publish below saves as class_id 2. In this data a grid
        // position is one less than its class id.
        row(grid, 1).findViewById(R.id.txt_class).performClick();
        TextView second = row(grid, 1).findViewById(R.id.txt_class);
        assertEquals("书画", second.getText().toString());
        assertEquals(Color.WHITE, second.getCurrentTextColor());
        // Selection moves with the tap: the tapped item turns white and the first goes back to
        // #999999, so one item is marked at a time.
        assertEquals(Color.parseColor("#999999"), ((TextView) row(grid, 0).findViewById(R.id.txt_class)).getCurrentTextColor());
        tap(classes.findViewById(R.id.txt_next));
        assertEquals(200, shadowOf(classes).getResultCode());
        // The picker finishes with result code 200, not RESULT_OK. The editor is handed that code
        // and the picker's result intent as the framework would deliver them.
        shadowOf(editor).receiveResult(toClasses.intent, 200, shadowOf(classes).getResultIntent());
        TextView chosen = editor.findViewById(R.id.txt_class);
        assertEquals(View.VISIBLE, chosen.getVisibility());
        assertEquals("书画", chosen.getText().toString());

        JSONObject added = publish(editor, R.id.txt_publish);
        assertEquals("说《兰亭序》", added.getString("title"));
        assertEquals(2, added.getIntValue("class_id"));
        // show_content holds the cover's server-relative path: "files/" followed by the stored
        // name.
        assertEquals("files/" + cover, added.getString("show_content"));
        assertTrue(added.getString("content").contains(inline));

        // The news tab's 书画 page now starts with it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = shownTab(main).getView().findViewById(R.id.tabLayout);
        // Tab 2 shows 书画, the category at grid position 1, so the tabs run one position ahead of
        // the category grid.
        assertEquals("书画", tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        // The short idle lets the pager create the selected page's fragment before newsPage looks
        // it up by tag.
        idleFor(100);
        RecyclerView list = newsPage(main, 2).findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("说《兰亭序》", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aGalleryVideoIsUploadedAndPublishedAmongTheSmallVideos() throws IOException {
        login("13800000001");
        MainActivity main = mainWithCategories();
        PublicVideoActivity compose = (PublicVideoActivity) menu(main, R.id.tv_news_shoot);
        File video = video("clip.mp4", "a short clip");
        // The picked gallery file goes to the preview player by its local path. Nothing is
        // uploaded at this point.
        pick(compose, video);
        JzvdStd player = compose.findViewById(R.id.videoPlayer);
        assertEquals(video.getAbsolutePath(), player.jzDataSource.getCurrentUrl());

        tap(compose.findViewById(R.id.tv_submit));
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) compose.findViewById(R.id.ed_title)).setText("兰亭一角");
        tap(compose.findViewById(R.id.tv_submit));
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        // Both validation failures stop before any upload, so the server's uploads table is still
        // empty.
        assertEquals(0, server.table("uploads").size());

        // List position 4 is the 视频 category, which is saved as class_id 5.
        chooseClass(compose, 4);
        ListView classes = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The category dialog lists one row per server category.
        assertEquals(server.table("news_classes").size(), classes.getAdapter().getCount());
        assertEquals("视频", ((TextView) compose.findViewById(R.id.tv_checkClass)).getText().toString());
        JSONObject added = publish(compose, R.id.tv_submit);
        assertEquals("兰亭一角", added.getString("title"));
        assertEquals(5, added.getIntValue("class_id"));
        // show_type comes back as 6 for this gallery video.
        assertEquals(6, added.getIntValue("show_type"));
        String key = added.getString("link_url");
        // link_url is "files/" followed by the stored name. Stripping the prefix gives the name
        // that server.file takes, and the stored bytes must equal the picked file's bytes.
        assertArrayEquals(Files.readAllBytes(video.toPath()), server.file(key.substring("files/".length())));
        // The video and its cover upload at once, so either may be stored last; the cover is the other.
        List<JSONObject> uploads = server.table("uploads");
        String cover = lastUpload();
        // If the newest upload is the video itself, the cover is the row stored just before it.
        // Otherwise the newest upload is the cover.
        if (key.equals("files/" + cover)) {
            cover = uploads.get(uploads.size() - 2).getString("name");
        }
        assertEquals("files/" + cover, added.getString("show_content"));

        // First in the recommended page's strip of small videos, it plays from the server.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = newsPage(main, 0).findViewById(R.id.recyclerView);
        // The recommended page is read only once its adapter holds all 11 rows, so that row 2
        // exists.
        waitFor(() -> feed.getAdapter().getItemCount() == 11);
        LinearLayout strip = row(feed, 2).findViewById(R.id.layout_comment);
        assertEquals("兰亭一角", ((TextView) strip.getChildAt(0).findViewById(R.id.tv_video_title)).getText().toString());
        tap(strip.getChildAt(0).findViewById(R.id.iv_video));
        // Tapping the card starts NewsDetailsAllVideoActivity, and the first fragment in its pager
        // shows the tapped video.
        NewsDetailsAllVideoActivity pager = (NewsDetailsAllVideoActivity) next(main);
        idleFor(100);
        VideoItemFragment shown = (VideoItemFragment) pager.getSupportFragmentManager().getFragments().get(0);
        JzvdStd playing = shown.getView().findViewById(R.id.videoPlayer);
        // The pager plays from the server's URL for the stored key, not from the local file.
        assertEquals(server.baseUrl() + key, playing.jzDataSource.getCurrentUrl());
    }

    @Test
    public void aVideoOf20MBIsRefused() throws IOException {
        login("13800000001");
        PublicVideoActivity compose = (PublicVideoActivity) menu(mainWithCategories(), R.id.tv_news_shoot);
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "long.mp4");
        // 20 * 1024 * 1024 = 20,971,520 zero bytes, exactly 20 MB. The screen rejects even this
        // size, so the limit excludes 20 MB itself.
        Files.write(video.toPath(), new byte[20 * 1024 * 1024]);
        // A frame at time 1 lets the screen take a cover image from the file through the metadata
        // retriever shadow.
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        pick(compose, video);
        ((EditText) compose.findViewById(R.id.ed_title)).setText("长卷");
        chooseClass(compose, 0);
        int before = server.table("news").size();
        tap(compose.findViewById(R.id.tv_submit));
        assertEquals("视频不得大于20M", ShadowToast.getTextOfLatestToast());
        // The cover is still uploaded, as thumbFileName.jpg. The size check then blocks the video
        // upload, and no news row is added.
        uploaded(1);
        assertEquals("thumbFileName.jpg", server.table("uploads").get(0).getString("filename"));
        assertEquals(before, server.table("news").size());
    }

    @Test
    @Config(shadows = RecordingShadow.class)
    public void aRecordedVideoComesBackWithItsCoverAndLengthAndIsPublished() throws IOException {
        // Mounted storage and a back camera with a high-quality recording profile are registered
        // before the recorder screen is created, so it finds somewhere to write and a camera to
        // record with.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(5, CamcorderProfile.QUALITY_HIGH, 2, 2, 30, 2000000, 1280, 720, 3, 96000, 44100, 1));
        // Every media source reports a 5000 ms duration. It comes back below as VIDEO_DURATION 5,
        // in seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        login("13800000002");
        MainActivity main = mainWithCategories();
        // The menu's video item opens PublicVideoActivity, which itself starts the recorder for a
        // result.
        PublicVideoActivity compose = (PublicVideoActivity) menu(main, R.id.tv_news_video);
        ShadowActivity.IntentForResult toRecorder = shadowOf(compose).getNextStartedActivityForResult();
        MVideoRecordActivity recorder = Robolectric.buildActivity(MVideoRecordActivity.class, toRecorder.intent).setup().get();
        JCameraView camera = recorder.findViewById(R.id.jcameraview);
        // Child 1 of the camera view is the shutter, whose text reads 拍照 until a recording runs.
        View shutter = camera.getChildAt(1);
        assertEquals("拍照", ((TextView) shutter).getText().toString());
        // A long click starts recording and flips the label to 停止. A plain tap then stops it, and
        // the recorder finishes with its result.
        assertTrue(shutter.performLongClick());
        assertEquals("停止", ((TextView) shutter).getText().toString());
        tap(shutter);
        assertTrue(recorder.isFinishing());
        Intent result = shadowOf(recorder).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        // 5000 ms from the media player shadow divided by 1000 gives 5.
        assertEquals(5, result.getIntExtra("VIDEO_DURATION", 0));
        String clip = result.getStringExtra("VIDEO_PATH");
        // The cover file exists and has content. It is made from the frame that RecordingShadow
        // registers when recording stops.
        assertTrue(new File(result.getStringExtra("VIDEO_THUMBPATH")).length() > 0);

        // Feeding the recorder's result back puts the recorded path into the preview player.
        shadowOf(compose).receiveResult(toRecorder.intent, Activity.RESULT_OK, result);
        assertEquals(clip, ((JzvdStd) compose.findViewById(R.id.videoPlayer)).jzDataSource.getCurrentUrl());
        ((EditText) compose.findViewById(R.id.ed_title)).setText("临帖");
        chooseClass(compose, 1);
        JSONObject added = publish(compose, R.id.tv_submit);
        assertEquals("临帖", added.getString("title"));
        assertEquals(2, added.getIntValue("class_id"));
        // The uploaded video's bytes must be exactly what RecordingShadow wrote at stop.
        assertArrayEquals(RecordingShadow.CLIP, server.file(added.getString("link_url").substring("files/".length())));
    }

    @Test
    public void theRecorderLeavesWhenTheCameraIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MVideoRecordActivity.class).putExtra("M_TAG", 0);
        // Only the camera is denied, which overrides the @Before grant for this test.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MVideoRecordActivity recorder = Robolectric.buildActivity(MVideoRecordActivity.class, intent).setup().get();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        // Robolectric shows no permission dialog, so the result for request code 100 is delivered
        // by hand with the camera denied. The recorder answers with the settings toast and
        // finishes.
        recorder.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("请到设置-权限管理中开启", ShadowToast.getTextOfLatestToast());
        assertTrue(recorder.isFinishing());
    }

    /** The camera granted in the recorder's own dialog comes back when the user leaves the screen and returns. */
    @Test
    public void theCameraGrantedInTheDialogComesBackOnReturn() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(5, CamcorderProfile.QUALITY_HIGH, 2, 2, 30, 2000000, 1280, 720, 3, 96000, 44100, 1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MVideoRecordActivity.class).putExtra("M_TAG", 0);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // The recorder is created while the camera is still denied.
        ActivityController<MVideoRecordActivity> recorder = Robolectric.buildActivity(MVideoRecordActivity.class, intent).setup();
        // The grant is recorded before the permission result arrives, as when the user accepts in
        // the system dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        recorder.get().onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Leaving and returning runs pause, stop, restart and resume. The long click below must
        // then start a recording, which shows the camera was reopened under the new grant.
        recorder.pause().stop().restart().resume();
        TextView shutter = (TextView) ((JCameraView) recorder.get().findViewById(R.id.jcameraview)).getChildAt(1);
        assertTrue(shutter.performLongClick());
        assertEquals("停止", shutter.getText().toString());
    }

    /** The device's recorder: a stopped recording leaves its clip at the output path, with a first frame. */
    @Implements(MediaRecorder.class)
    public static class RecordingShadow extends ShadowMediaRecorder {
        /**
         * Fixed bytes, so a test can compare the uploaded clip against them.
         */
        static final byte[] CLIP = "a recorded clip".getBytes(StandardCharsets.UTF_8);

        @Implementation
        @Override
        protected void stop() {
            // The parent's stop runs first, which keeps the shadow's usual stop behaviour.
            super.stop();
            try {
                // The clip is written at the output path the recorder set. The file the screen
                // uploads therefore equals CLIP.
                Files.write(new File(getOutputPath()).toPath(), CLIP);
            } catch (IOException e) {
                // A write failure is rethrown unchecked, so the test fails at the point of
                // stopping.
                throw new IllegalStateException(e);
            }
            // A frame at time 0 for the same path gives the recorder's cover step an image to
            // read.
            ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 0, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        }
    }

    @Test
    public void aVideoPostUploadsItsVideoAndPublishesNothing() throws IOException {
        PublicNewsActivity post = Robolectric.buildActivity(PublicNewsActivity.class).setup().get();
        UNavigationBar bar = post.findViewById(R.id.unv_view);
        // Publishing with no video picked is refused with the 请选择视频 toast.
        tap(barText(bar, "发布"));
        assertEquals("请选择视频", ShadowToast.getTextOfLatestToast());

        tap(post.findViewById(R.id.iv_img));
        // The dialog's tv_video item starts the recorder with M_TAG 0, as a plain start and not
        // for a result.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_video));
        Intent toRecorder = shadowOf(post).getNextStartedActivity();
        assertEquals(MVideoRecordActivity.class.getName(), toRecorder.getComponent().getClassName());
        assertEquals(0, toRecorder.getIntExtra("M_TAG", -1));

        tap(post.findViewById(R.id.iv_img));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_album));
        File video = file("post.mp4", "a clip for a post");
        pick(post, video);
        // The screen toasts 选择 followed by the picked file's path.
        assertEquals("选择" + video.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertEquals(video.getAbsolutePath(), ((JzvdStd) post.findViewById(R.id.videoPlayer)).jzDataSource.getCurrentUrl());
        int news = server.table("news").size();
        tap(barText(bar, "发布"));
        // Completion shows only through the 上传成功 toast, so the test waits for that toast.
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(video.toPath()), server.file(lastUpload()));
        // The upload succeeded, yet the news table keeps its size, because this screen adds no
        // news row.
        assertEquals(news, server.table("news").size());
    }

    @Test
    public void theFullScreenPlayerStreamsAnMp4AndDownloadsOtherVideosFirst() throws IOException {
        // A .mp4 URL is handed straight to the player. The player is visible, the loading view is
        // gone and the fullscreen button is hidden.
        String mp4 = server.baseUrl() + "files/seed/kunqu.mp4";
        MVideoPlayerActivity player = play(mp4);
        VideoPlayerStandard view = player.findViewById(R.id.video_player);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.lk_video_loading).getVisibility());
        assertEquals(mp4, view.jzDataSource.getCurrentUrl());
        assertEquals(View.GONE, view.fullscreenButton.getVisibility());
        tap(player.findViewById(R.id.ll_video_back));
        assertTrue(player.isFinishing());

        // The system's download service fetches the video, then says it is done.
        String stream = server.baseUrl() + "web/live?id=7";
        player = play(stream);
        view = player.findViewById(R.id.video_player);
        assertEquals(View.GONE, view.getVisibility());
        DownloadManager downloads = (DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(stream, shadowOf(request).getUri().toString());
        File local = new File(shadowOf(request).getDestination().getPath());
        // The shadow downloads nothing itself, so the test writes a file at the request's
        // destination and marks the request successful.
        Files.write(local.toPath(), "a downloaded clip".getBytes(StandardCharsets.UTF_8));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast is what the player waits for. After it, the view shows and
        // plays the local file's path.
        player.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idleFor(100);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(local.getAbsolutePath(), view.jzDataSource.getCurrentUrl());

        // An empty URL ends in the 视频播放失败 toast.
        play("");
        assertEquals("视频播放失败", ShadowToast.getTextOfLatestToast());
    }

    /** A player page closed while its video downloads no longer waits for the download's end. */
    @Test
    public void aClosedPlayerStopsWaitingForItsDownload() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MVideoPlayerActivity.class)
                .putExtra(MVideoKey.VIDEO_URL, server.baseUrl() + "web/live?id=8");
        ActivityController<MVideoPlayerActivity> page = Robolectric.buildActivity(MVideoPlayerActivity.class, intent).setup();
        // A player opened on a non-mp4 URL registers one receiver for download completion.
        assertEquals(1, downloadListeners());
        tap(page.get().findViewById(R.id.ll_video_back));
        assertTrue(page.get().isFinishing());
        // Driving the page through to destroy must unregister that receiver, leaving zero.
        page.pause().stop().destroy();
        assertEquals(0, downloadListeners());
    }

    /**
     * Counts the receivers registered on the application whose filter holds
     * ACTION_DOWNLOAD_COMPLETE.
     */
    private static long downloadListeners() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).count();
    }

    /**
     * setup runs create, start and resume, so the page has already acted on the URL when it is
     * returned.
     */
    private static MVideoPlayerActivity play(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MVideoPlayerActivity.class).putExtra(MVideoKey.VIDEO_URL, url);
        return Robolectric.buildActivity(MVideoPlayerActivity.class, intent).setup().get();
    }

    /**
     * Scans only the bar's direct children and returns the first TextView whose text matches
     * exactly. Fails the test with an AssertionError when none matches.
     */
    private static View barText(UNavigationBar bar, String text) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView && text.equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                return bar.getChildAt(i);
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void aFailedPictureUploadLeavesTheArticleAsItWas() throws IOException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishWordsAndImgsActivity.class).putExtra("type", 1);
        PublishWordsAndImgsActivity editor = Robolectric.buildActivity(PublishWordsAndImgsActivity.class, intent).setup().get();
        tap(editor.findViewById(R.id.img_add));
        // The server stops after the cover tap and before the pick, so the cover upload fails.
        server.stop();
        pick(editor, file("cover.png", "cover picture"));
        // Even though the upload failed, the loading dialog must close.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ImageView cover = editor.findViewById(R.id.img_add);
        // The cover keeps its placeholder resource, and the editor stays open.
        assertEquals(R.mipmap.ic_forum_add_img, shadowOf(cover.getDrawable()).getCreatedFromResId());
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void theMenuAsksForALoginFirst() {
        // Nobody is logged in here, so the menu item must ask for a login instead of opening the
        // editor.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(shownTab(main).getView().findViewById(R.id.iv_camera));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_news_article).performClick();
        assertEquals("请先登录账号", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // Accepting the dialog starts LoginMain for a result, with the action "return".
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginMain.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("return", login.intent.getAction());
        // Masking with 0xffff keeps the low 16 bits. The support library packs a fragment's index
        // into the high bits when a fragment starts the request, so 101 is compared either way.
        assertEquals(101, login.requestCode & 0xffff);

        login("13800000001");
        // After logging in, the same menu's debate item starts AddDebateActivity.
        assertEquals(AddDebateActivity.class.getName(), menuItem(main, R.id.tv_news_debate).getComponent().getClassName());
    }

    /** MainActivity once its first start has cached the news categories, so their tabs show. */
    private MainActivity mainWithCategories() {
        // This first MainActivity only fills the local category cache and is then dropped.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> {
            List<NewClassBean> cached = DatabaseUtils.getHelper().queryAll(NewClassBean.class);
            // The cache must hold one row more than the server's news_classes table. For example,
            // 6 server categories means waiting for 7 cached rows.
            return cached != null && cached.size() == server.table("news_classes").size() + 1;
        });
        // A second MainActivity starts with the filled cache, so its news tab shows the category
        // tabs.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Looks the page up by the tag FragmentPagerAdapter gives it: "android:switcher:" plus the
     * pager id and the position. The page must already exist, or the lookup returns null.
     */
    private static View newsPage(MainActivity main, int position) {
        return shownTab(main).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    /** Taps the news tab's camera icon and the menu's item: the screen that item opens. */
    private static Activity menu(MainActivity main, int item) {
        // menuItem only peeks at the started intent, so next can still take it.
        menuItem(main, item);
        return next(main);
    }

    /**
     * Opens the shown tab's camera popup, clicks the item in the latest popup window and returns
     * the intent the click started, without removing it. Returns null if the click started
     * nothing, as when a login is asked for first.
     */
    private static Intent menuItem(MainActivity main, int item) {
        tap(shownTab(main).getView().findViewById(R.id.iv_camera));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        return shadowOf(main).peekNextStartedActivity();
    }

    /** Picks the category at this position of the video screen's list. */
    private static void chooseClass(PublicVideoActivity compose, int position) {
        tap(compose.findViewById(R.id.tv_checkClass));
        ListView classes = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // performItemClick needs the row's view, so one is drawn from the adapter at that
        // position. The position also serves as the row id.
        classes.performItemClick(classes.getAdapter().getView(position, null, classes), position, position);
    }

    /** Taps the screen's publish button: once it closes saying "发布成功", the news row it added. */
    private JSONObject publish(Activity screen, int button) {
        // Counting before the tap lets the method return the added row at index before, the first
        // one after the old rows.
        int before = server.table("news").size();
        tap(screen.findViewById(button));
        // The screen finishing marks the end of a publish. Each validation failure seen in these
        // tests leaves it open.
        waitFor(screen::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, server.table("news").size());
        return server.table("news").get(before);
    }

    /** Waits until the server holds this many uploads and the screen's loading indicator is gone. */
    private void uploaded(int count) {
        // Both conditions must hold at the same time, so reaching the count while the dialog still
        // shows keeps the wait going.
        waitFor(() -> server.table("uploads").size() == count && !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The stored name of the newest upload row. The "files/" paths and server.file use this name.
     */
    private String lastUpload() {
        List<JSONObject> uploads = server.table("uploads");
        return uploads.get(uploads.size() - 1).getString("name");
    }
}
