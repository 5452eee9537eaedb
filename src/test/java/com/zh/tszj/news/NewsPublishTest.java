package com.zh.tszj.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.MainActivity;
import com.zh.tszj.activity.login.LoginMain;
import com.zh.tszj.activity.news.PublishWordsAndImgsActivity;
import com.zh.tszj.activity.news.SelectNewClassActivity;
import com.zh.tszj.activity.news.model.NewClassBean;
import com.zh.tszj.db.DatabaseUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

/** Publishing from the news tab's menu: articles, videos, the recorder and the players (N11-N15, N20, N21). */
public class NewsPublishTest extends ServerTest {

    /** The camera, microphone and storage were allowed earlier, as the news tab and the recorder ask. */
    @Before
    public void allowDevices() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void anArticleWithAnImageAndACoverIsPublishedInTheChosenCategory() throws IOException {
        login("13800000001");
        MainActivity main = mainWithCategories();
        PublishWordsAndImgsActivity editor = (PublishWordsAndImgsActivity) menu(main, R.id.tv_news_article);
        int before = server.table("news").size();
        tap(editor.findViewById(R.id.txt_publish));
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());

        ((EditText) editor.findViewById(R.id.ed_title)).setText("说《兰亭序》");
        RichEditor rich = editor.findViewById(R.id.editor);
        WebViewClient page = shadowOf(rich).getWebViewClient();
        page.onPageFinished(rich, "file:///android_asset/editor.html");
        tap(editor.findViewById(R.id.action_insert_image));
        pick(editor, file("inline.png", "inline picture"));
        uploaded(1);
        assertEquals("javascript:RE.focus();", shadowOf(rich).getLastEvaluatedJavascript());
        String inline = lastUpload();
        // The editor's script reports what the user wrote around the inserted picture.
        String html = "<p>天下第一行书</p><img src=\"" + server.baseUrl() + "files/" + inline + "\" alt=\"\">";
        page.shouldOverrideUrlLoading(rich, "re-callback://" + URLEncoder.encode(html, "UTF-8"));

        tap(editor.findViewById(R.id.img_add));
        pick(editor, file("cover.png", "cover picture"));
        uploaded(2);
        String cover = lastUpload();

        tap(editor.findViewById(R.id.txt_publish));
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.table("news").size());

        tap(editor.findViewById(R.id.txt_add_fenlei));
        ShadowActivity.IntentForResult toClasses = shadowOf(editor).getNextStartedActivityForResult();
        SelectNewClassActivity classes = Robolectric.buildActivity(SelectNewClassActivity.class, toClasses.intent).setup().get();
        RecyclerView grid = classes.findViewById(R.id.rv_class);
        waitFor(() -> grid.getAdapter().getItemCount() == server.table("news_classes").size());
        TextView first = row(grid, 0).findViewById(R.id.txt_class);
        assertEquals(Color.WHITE, first.getCurrentTextColor());
        row(grid, 1).findViewById(R.id.txt_class).performClick();
        TextView second = row(grid, 1).findViewById(R.id.txt_class);
        assertEquals("书画", second.getText().toString());
        assertEquals(Color.WHITE, second.getCurrentTextColor());
        assertEquals(Color.parseColor("#999999"), ((TextView) row(grid, 0).findViewById(R.id.txt_class)).getCurrentTextColor());
        tap(classes.findViewById(R.id.txt_next));
        assertEquals(200, shadowOf(classes).getResultCode());
        shadowOf(editor).receiveResult(toClasses.intent, 200, shadowOf(classes).getResultIntent());
        TextView chosen = editor.findViewById(R.id.txt_class);
        assertEquals(View.VISIBLE, chosen.getVisibility());
        assertEquals("书画", chosen.getText().toString());

        tap(editor.findViewById(R.id.txt_publish));
        waitFor(editor::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JSONObject added = server.table("news").get(before);
        assertEquals("说《兰亭序》", added.getString("title"));
        assertEquals(2, added.getIntValue("class_id"));
        assertEquals("files/" + cover, added.getString("show_content"));
        assertTrue(added.getString("content").contains(inline));

        // The news tab's 书画 page now starts with it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals("书画", tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        idleFor(100);
        RecyclerView list = newsPage(main, 2).findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("说《兰亭序》", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theMenuAsksForALoginFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(newsTab(main).getView().findViewById(R.id.iv_camera));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_news_article).performClick();
        assertEquals("请先登录账号", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginMain.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("return", login.intent.getAction());
        assertEquals(101, login.requestCode & 0xffff);
    }

    /** MainActivity once its first start has cached the news categories, so their tabs show. */
    private MainActivity mainWithCategories() {
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> {
            List<NewClassBean> cached = DatabaseUtils.getHelper().queryAll(NewClassBean.class);
            return cached != null && cached.size() == server.table("news_classes").size() + 1;
        });
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Fragment newsTab(MainActivity main) {
        idleFor(100);
        return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    private static View newsPage(MainActivity main, int position) {
        return newsTab(main).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    /** Taps the news tab's camera icon and the menu's item: the screen that item opens. */
    private static Activity menu(MainActivity main, int item) {
        tap(newsTab(main).getView().findViewById(R.id.iv_camera));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        return next(main);
    }

    /** The picker opened from this screen, the system's document picker answering with the file. */
    private static void pick(Activity screen, File file) {
        ShadowActivity.IntentForResult toPicker = shadowOf(screen).getNextStartedActivityForResult();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, toPicker.intent).setup().get();
        ShadowActivity.IntentForResult toSystem = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(toSystem.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(picker::isFinishing);
        shadowOf(screen).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static File file(String name, String content) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Waits until the server holds this many uploads and the screen's loading indicator is gone. */
    private void uploaded(int count) {
        waitFor(() -> server.table("uploads").size() == count && !ShadowDialog.getLatestDialog().isShowing());
    }

    private String lastUpload() {
        List<JSONObject> uploads = server.table("uploads");
        return uploads.get(uploads.size() - 1).getString("name");
    }
}
