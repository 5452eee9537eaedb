package com.zh.tszj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zh.tszj.R;

/**
 * Upload progress: a bar and its percentage. It cannot be cancelled; the uploader closes it.
 */
public class ProgressDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView tv_progress;

    public ProgressDialog(Context context) {
        super(context, R.style.dialog_style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        setCancelable(false);
        progressBar = findViewById(R.id.progressBar);
        tv_progress = findViewById(R.id.tv_progress);
    }

    /**
     * @param progress 0 to 100
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        tv_progress.setText(progress + "%");
    }
}
