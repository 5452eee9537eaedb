/*
 * Exercises three features under Robolectric against ServerTest's server: a goods code read from
 * the clipboard when MainActivity starts, the UpdateManager dialog with its download and install
 * steps, and the ShareWindow popup's listeners. Dialogs and toasts are read through ShadowDialog
 * and ShadowToast, whose latest-item state carries over between steps. The tests reset that state
 * where a stale item would satisfy a later check. upload posts a file to the server's upload
 * endpoint and returns the address it reports, which serves as the update's download URL.
 */
package com.zh.tszj.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zh.tszj.R;
import com.zh.tszj.ServerTest;
import com.zh.tszj.activity.MainActivity;
import com.zh.tszj.dialog.GoodsDialog;
import com.zh.tszj.other.UpdateManager;
import com.zh.tszj.popwindows.ShareWindow;
import com.zh.tszj.webview.ShopWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Goods from a shared code, the app update and the share popup. */
public class ShareUpdateTest extends ServerTest {

    @Test
    public void sharedGoodsCodeOpensItsGoodsOnceWhenTheAppComesToTheFront() {
        ClipboardManager clipboard = (ClipboardManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The test expects the second and third dash-separated parts of this text to reach
        // ShopWebActivity as the shopId and values extras.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "313-8F14E45FCEEA167A5A36DEDD4BEA2543-TSZJ0001-313"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // The goods dialog appears only after an asynchronous lookup, so it is awaited.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GoodsDialog);
        Dialog goods = ShadowDialog.getLatestDialog();
        assertEquals("铜镜摆件", ((TextView) goods.findViewById(R.id.tv_content)).getText().toString());
        // Reading the code empties the clipboard, so a later start does not open the same goods
        // again.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap(goods.findViewById(R.id.tv_sure));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("8F14E45FCEEA167A5A36DEDD4BEA2543", page.getStringExtra("shopId"));
        assertEquals("TSZJ0001", page.getStringExtra("values"));

        // Text that is no goods code stays on the clipboard and opens nothing.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "313-8F14E45F-TSZJ0001-313"));
        // Resetting drops the earlier GoodsDialog so that only a new dialog could break the null
        // check.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // Waiting a fixed second gives any asynchronous check time to show a dialog before
        // asserting that none appeared.
        idleFor(1000);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("313-8F14E45F-TSZJ0001-313", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void updateDownloadsFromTheServerAndRefusesAnUnsignedPackage() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Not newer than the installed version: nothing shows.
        UpdateManager same = new UpdateManager(activity, 0, 0);
        // A first number of 0 shows nothing, while 999 at the next step makes the dialog appear.
        same.setDes("无");
        same.checkUpdateInfo();
        assertNull(ShadowDialog.getLatestDialog());

        // The uploaded text file is what the download later fetches, so its bytes can be compared
        // afterwards.
        String apkUrl = upload("tszj.apk", "not really an apk");
        UpdateManager update = new UpdateManager(activity, 999, 0);
        update.setApkUrl(apkUrl);
        update.setDes("修复 问题&提升速度");
        update.checkUpdateInfo();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The description loses its spaces and each "&" becomes a newline: "修复 问题&提升速度" becomes
        // "修复问题\n提升速度".
        assertEquals("修复问题\n提升速度", ((TextView) dialog.findViewById(R.id.te_des)).getText().toString());
        TextView button = dialog.findViewById(R.id.cancel);
        tap(button);
        // The first tap starts the download, and the same button's label changes to "立即安装" when it
        // ends.
        waitFor(() -> "立即安装".equals(button.getText().toString()));
        // The download is saved in the public Downloads folder under the URL's last path segment.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
        assertEquals("not really an apk", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));

        // The second tap tries to install; these bytes fail the package check, so the file is
        // deleted and no install activity starts.
        tap(button);
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** J29's mistakes: a description ending in "&" shows as its first line; a download the server refuses
     *  is told, and the button tries it again. */
    @Test
    public void aRefusedUpdateDownloadIsToldAndTriedAgain() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        UpdateManager update = new UpdateManager(activity, 999, 0);
        // The server holds no file at this path, so the download request is refused.
        update.setApkUrl(server.baseUrl() + "files/tszj-missing.apk");
        update.setDes("修复 问题&");
        update.checkUpdateInfo();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A trailing "&" leaves a trailing newline after the first line.
        assertEquals("修复问题\n", ((TextView) dialog.findViewById(R.id.te_des)).getText().toString());
        TextView button = dialog.findViewById(R.id.cancel);
        tap(button);
        waitFor(() -> "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast makes the second wait need a fresh failure message rather than the
        // first one.
        ShadowToast.reset();
        tap(button);
        waitFor(() -> "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed download the button keeps its update label and can be tapped again.
        assertEquals("立即更新", button.getText().toString());
    }

    @Test
    public void sharePopupHandsTheFriendsAndMomentsChoicesToTheirListeners() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> chosen = new ArrayList<>();
        ShareWindow share = new ShareWindow(activity);
        share.setWXhyClickListener(v -> chosen.add("friends"));
        share.setWXpyqClickListener(v -> chosen.add("moments"));
        // The popup is found afterwards through the application shadow's latest popup rather than
        // through the ShareWindow object.
        share.showPopupWindow(activity.getWindow().getDecorView());
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(shown.isShowing());
        View content = shown.getContentView();
        tap(content.findViewById(R.id.layout_hy));
        tap(content.findViewById(R.id.layout_pyq));
        // The order in the list shows each tap reached its own listener exactly once.
        assertEquals(List.of("friends", "moments"), chosen);
        tap(content.findViewById(R.id.tv_cancel));
        assertFalse(shown.isShowing());
    }

    /** Puts a file on the stand-in server as its upload endpoint takes one, and gives its address. */
    private String upload(String name, String content) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "upload/file").openConnection();
        c.setDoOutput(true);
        // The boundary in the header must match the XyZ markers written into the body.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + content + "\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The server's JSON reply gives the stored file's address in its imgPath field.
        return JSON.parseObject(body).getString("imgPath");
    }
}
