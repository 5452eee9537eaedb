/*
 * Handles an in-app update. When the server version code is above the installed one, it shows a
 * non-cancelable dialog with the release notes and a single button. The first tap downloads the
 * APK on a background thread into the public Downloads folder, and a later tap installs it. The
 * download thread writes progress and the file path into fields and posts DOWN_* messages to
 * mHandler, which updates the dialog's status and progress bar. The dialog's status decides what
 * each tap does. setApkUrl and setDes must be called before the dialog is shown.
 */
package com.zh.tszj.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.baselib.dialog.UDialog;
import com.android.baselib.util.UToastUtil;
import com.zh.tszj.InstallFileProvider;
import com.zh.tszj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateManager {
    /**
     * Needs to be an Activity because the manager uses its window manager, startActivityForResult
     * and finish.
     */
    private Activity mContext;
    // 服务器上最新版本的版本号
    private int serverVersion;
    // 本地版本号
    private int localVersion;
    /**
     * Must be non-null before showNoticeDialog runs, because that method calls des.contains.
     */
    private String des;
    private int isfoucs;
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_FAIL = 3;

    private RxDialogProgress uDialog;

    private Thread downLoadThread;
    private String savePath = "";
    /**
     * Set by the download thread. installApk reads it, so an install needs a finished download
     * first.
     */
    private String saveFileName = "";
    /**
     * When true, the download loop stops after the current chunk and does not post DOWN_OVER.
     */
    private boolean interceptFlag = false;
    /**
     * Percent done. The download thread writes it, and mHandler reads it when it handles
     * DOWN_UPDATE.
     */
    private int progress;
    /**
     * Bound to the Looper of the thread that constructs UpdateManager. Messages from the download
     * thread are handled there, usually the main thread, where dialog views may be changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    // setProgress caps the value at 100, so the +1 never shows more than 100%. For
                    // progress 42 the bar shows 43%.
                    uDialog.setProgress(progress + 1);
                    break;
                case DOWN_OVER:
                    // Status 2 makes the next button tap call installApk.
                    uDialog.setStatus(2);
                    uDialog.setUpdate("立即安装");
                    break;
                case DOWN_FAIL:
                    // The button starts the download again on the next tap.
                    uDialog.setStatus(0);
                    UToastUtil.showToastShort("下载失败，请重试");
                    break;
                default:
                    break;
            }
        }
    };
    /*
     * 更新
     */
    private String ApkUrl;
    private long totalSize = 0;// 网络文件总大小（字节）

    public UpdateManager(Activity context, int serverVersion, int isfoucs) {
        this.mContext = context;
        this.serverVersion = serverVersion;
        this.isfoucs = isfoucs;
    }

    public void setApkUrl(String apkUrl) {
        this.ApkUrl = apkUrl;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * 文件大小换算方法
     *
     * @param size 文件大小单位字节
     */
    private String convertSizeToM(long size) {
        return size < (1024 * 1024) ? (size / 1024) + "K" : ((size / 1024 / 1024)) + "M";
    }

    /*
     * 版本检查
     */
    public void checkUpdateInfo() {
        // The dialog appears only when serverVersion is strictly greater. An equal or lower
        // version, or a failed package lookup, shows nothing.
        PackageManager packageManager = mContext.getPackageManager();
        // 版本号
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            localVersion = packInfo.versionCode;
            // 检查版本更新
            if (serverVersion > localVersion) {
                showNoticeDialog();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*
     * 更新提示框
     */
    public void showNoticeDialog() {
        // Each call builds a new dialog and reassigns uDialog, so handler messages and taps go to
        // the newest one.
        uDialog = new RxDialogProgress(mContext);
        // A description of the form "line1&line2" becomes two lines, with every space removed
        // first. Only the first two parts are kept; an empty part stays an empty line.
        if (des.contains("&")) {
            des = des.replace(" ", "");
            Log.e("showNoticeDialog", "showNoticeDialog: " + des);
            // The -1 limit keeps trailing empty strings, so "a&" gives {"a", ""}. That is why
            // parts[1] always exists once des contains "&".
            String[] parts = des.split("&", -1);
            des = parts[0] + "\n" + parts[1];
        }
        uDialog.setTextdes(des);
        uDialog.setUpdateListeners();
        uDialog.show();
        // Width is set to 70% of the display after show(). On a 1080-pixel-wide display the dialog
        // becomes 756 pixels wide.
        Display display = mContext.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = uDialog.getWindow().getAttributes();
        params.width = (int) (display.getWidth() * 0.7);
        uDialog.getWindow().setAttributes(params);
    }

    /**
     * An inner, non-static class, so its button can call the enclosing manager's downloadApk and
     * installApk.
     */
    class RxDialogProgress extends UDialog {
        private ProgressBar progress;
        private TextView update;
        private TextView tv_progress;
        private TextView mTvTitle;
        private TextView te_des;
        private LinearLayout layout_progress;
        private int status = 0;// 0未下载，1正在下载，2完成

        public RxDialogProgress(Activity context) {
            super(context);
            initView();
        }

        public RxDialogProgress(Context context) {
            super(context);
            initView();
        }

        public RxDialogProgress(Context context, float displayWidth,
                         int gravity) {
            super(context, displayWidth, gravity);
            initView();
        }

        public RxDialogProgress(Context context, int gravity) {
            super(context, gravity);
            initView();
        }

        public RxDialogProgress(Context context,
                                boolean cancelable,
                                DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
            initView();
        }


        public void setTitle(String title) {
            mTvTitle.setText(title);
            mTvTitle.setVisibility(View.VISIBLE);
        }

        public void setTextdes(String title) {
            te_des.setText(title);
        }

        public void setUpdate(String title) {
            update.setText(title);
        }

        public TextView getTitleView() {
            return mTvTitle;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * The first tap swaps the release notes for the progress area. After that, each tap acts
         * on status, which downloadApk and mHandler change as the download goes on.
         */
        public void setUpdateListeners() {
            update.setOnClickListener(v -> {
                if (!layout_progress.isShown()) {
                    layout_progress.setVisibility(View.VISIBLE);
                    te_des.setVisibility(View.GONE);
                }
                if (status == 0) {
                    downloadApk();
                } else if (status == 2) {
                    installApk();
                } else {
                    UToastUtil.showToastShort("正在下载中...");
                }

            });
        }

        /**
         * The parameter hides the ProgressBar field, hence this.progress below. A value of 120
         * shows as 100%, while values below 0 pass through unchanged.
         */
        public void setProgress(int progress) {
            if (progress >= 100) {
                progress = 100;
            }
            tv_progress.setText("已下载: " + progress + "%");
            this.progress.setProgress(progress);
        }

        /**
         * The button is the view with id cancel. Back presses and touches outside do not close the
         * dialog.
         */
        private void initView() {
            @SuppressLint("InflateParams")
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.progress, null);
            progress = inflate.findViewById(R.id.progress);
            update = inflate.findViewById(R.id.cancel);
            tv_progress = inflate.findViewById(R.id.tv_progress);
            mTvTitle = inflate.findViewById(R.id.tv_title);
            layout_progress = inflate.findViewById(R.id.layout_progress);
            te_des = inflate.findViewById(R.id.te_des);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            setContentView(inflate);
        }
    }

    /**
     * Runs on downLoadThread. It opens ApkUrl and writes the body into Downloads, named after the
     * URL's last path segment. A malformed URL or any I/O error posts DOWN_FAIL, which sets status
     * back to 0 so the next tap retries.
     */
    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(ApkUrl);
                Log.e("apkurl", ApkUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int size = conn.getContentLength();
                totalSize = size;
                InputStream is = conn.getInputStream();
                File file_des = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // mkdir creates only the last folder level, and its result is only logged. If it
                // fails, the FileOutputStream below throws an IOException instead.
                if (!file_des.exists()) {
                    boolean res = file_des.mkdir();
                    Log.e("创建文件:", res + "=>" + file_des.getPath());
                }
                savePath = file_des.getAbsolutePath();

                // lastIndexOf keeps the leading slash. For a URL ending in "/files/app.apk" the
                // name is "/app.apk", which is appended directly to the folder path.
                saveFileName = ApkUrl.substring(ApkUrl.lastIndexOf("/"));
                saveFileName = savePath + saveFileName;
                File file = new File(saveFileName);
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream fos = new FileOutputStream(file);
                byte[] b = new byte[1024];
                int len;
                int count = 0;
                // Each pass reads up to 1024 bytes and posts DOWN_UPDATE. With size 2048000 and
                // count 1024000, progress is (1024000/2048000)*100 = 50. A read of -1 at the end
                // of the stream posts DOWN_OVER and leaves the loop before any write.
                do {
                    len = is.read(b);
                    count += len;
                    progress = (int) (((float) count / size) * 100);
                    // 更新进度
                    mHandler.sendEmptyMessage(DOWN_UPDATE);

                    if (len <= 0) {
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(b, 0, len);
                } while (!interceptFlag);
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWN_FAIL);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWN_FAIL);
            }
        }
    };

    /**
     * The click that calls this runs on the main thread. When mHandler is bound there too,
     * setStatus(1) happens before mHandler can handle any DOWN_OVER or DOWN_FAIL from the new
     * thread.
     */
    private void downloadApk() {
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
        uDialog.setStatus(1);
    }

    /**
     * Reached on a tap after DOWN_OVER. A missing file returns quietly. A file that fails the
     * signature check is deleted with a toast while status stays 2, so a later tap finds no file
     * and does nothing.
     */
    public void installApk() {
        File apkfile = new File(saveFileName);
        if (!apkfile.exists()) {
            return;
        }
        if (!isSignedLikeThisApp(apkfile)) {
            apkfile.delete();
            UToastUtil.showToastShort("安装包校验失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later, without permission to install unknown apps, the user is sent
            // to that settings screen and the install stops here. The user must tap again after
            // granting it; request code 10012 returns to the activity.
            boolean installAllowed = mContext.getPackageManager().canRequestPackageInstalls();
            if (!installAllowed) {
                //打开设置未知应用安装权限
                Intent intent1 = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                mContext.startActivityForResult(intent1, 10012);
                return;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.w("Build", "版本大于 N ，开始使用 fileProvider 进行安装");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = InstallFileProvider.getUriForFile(
                    mContext,
                    "com.zh.tszj.install.fileProvider",
                    apkfile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }

        mContext.startActivity(intent);
        mContext.finish();
    }

    /**
     * Accepts the file only if it parses as an APK, carries at least one signature and has this
     * app's package name. Its set of signatures must also equal the installed app's set; the
     * HashSet comparison ignores order and duplicates.
     */
    private boolean isSignedLikeThisApp(File apkfile) {
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
