/*
 * Downloads a video into the app's external "download" files directory through the system
 * DownloadManager and reports the outcome to one DownVideoEvent. setVideoUrl either answers at
 * once with the path of an existing file of that name, or enqueues a download and registers the
 * shared receiver on the activity. When a completion broadcast arrives, the receiver queries the
 * stored task id and maps its status to a callback. Each call replaces the task id, file name and
 * event that the receiver reads. unregister must get the same activity to stop listening.
 */
package com.zh.tszj.lib.video.videoplayer.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.android.baselib.log.ULog;
import com.android.baselib.util.UPermissionUtil;
import com.android.baselib.util.UStringUtil;
import com.android.baselib.util.UToastUtil;
import com.zh.tszj.R;

import java.io.File;

public class VideoDownLoadUtils {
    /**
     * Created lazily by getInstance, after which every caller shares this object's state.
     */
    private static VideoDownLoadUtils sInstance;
    private DownloadManager downloadManager;
    /**
     * Id returned by enqueue; the receiver queries only this download.
     */
    private Long mTaskId;
    /**
     * Kept so the receiver can rebuild the finished file's path; it is set even when the
     * permission check below fails.
     */
    private String fileName;
    private DownVideoEvent downVideoEvent;

    public static VideoDownLoadUtils getInstance() {
        if (sInstance == null)
            sInstance = new VideoDownLoadUtils();
        return sInstance;
    }

    public void setVideoUrl(Activity activity, String url, String fileName, DownVideoEvent downVideoEvent) {
        this.fileName = fileName;
        boolean sdPermission = UPermissionUtil.getInstance().requestSD(activity);
        // Without storage permission a toast is shown and the event gets no callback at all.
        if (!sdPermission) {
            UToastUtil.showToastLong(UStringUtil.getString(R.string.video_permisson_notify));
            return;
        }
        this.downVideoEvent = downVideoEvent;
        File file = new File(activity.getExternalFilesDir("download"), fileName);
        // An existing file is reported as a success at once, with no download and no receiver
        // registered.
        if (file.exists()) {
            if (downVideoEvent != null)
                downVideoEvent.downLoadSuccess(String.valueOf(file.getAbsoluteFile()));
        } else {
            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // Same directory and name as the existence check above, so a later call with this
                // name finds the file and skips the download.
                request.setDestinationInExternalFilesDir(activity, "download", fileName);
                request.setVisibleInDownloadsUi(false);
                downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                mTaskId = downloadManager.enqueue(request);
                // Registered on the given activity for each download; unregister removes it.
                activity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            } catch (Exception e) {
                ULog.e(e.getMessage());
            }
        }
    }

    /**
     * Stops listening for completion through this activity; its page calls this when it is
     * destroyed. Nothing is done for an activity that never registered.
     */
    public void unregister(Activity activity) {
        try {
            activity.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // Not registered: the page played an .mp4 or a file already downloaded.
        }
    }

    /**
     * Runs for every download-complete broadcast, but it reads only the status of mTaskId. If
     * another app's download finishes while this one is still running, the query returns
     * STATUS_RUNNING and downLoadRunning is called.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(mTaskId);
            Cursor cursor = downloadManager.query(query);
            // An empty cursor, as when the task no longer exists, reports nothing.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(columnIndex);
                switch (status) {
                    // Paused, pending and running all map to the same downLoadRunning callback.
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        if (downVideoEvent != null)
                            downVideoEvent.downLoadRunning();
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // The path is rebuilt from the stored fileName, not read from the cursor.
                        File file = new File(context.getExternalFilesDir("download"), fileName);
                        if (downVideoEvent != null)
                            downVideoEvent.downLoadSuccess(String.valueOf(file.getAbsoluteFile()));
                        break;
                    case DownloadManager.STATUS_FAILED:
                        if (downVideoEvent != null)
                            downVideoEvent.downLoadFailed();
                        break;
                    default:
                        break;
                }

            }
        }
    };

    /**
     * downLoadSuccess receives an absolute file path, both for a fresh download and for a file
     * that already exists.
     */
    public interface DownVideoEvent {
        void downLoadRunning();

        void downLoadSuccess(String fileName);

        void downLoadFailed();
    }
}
