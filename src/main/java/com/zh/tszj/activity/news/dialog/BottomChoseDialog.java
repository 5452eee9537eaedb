/*
 * Shows a bottom sheet with album, video and cancel rows. Every constructor inflates the layout
 * through initView, which wires only the cancel row, to dismiss the sheet. Callers attach album
 * and video handlers through the two setters. Each setter calls dismiss() first, so calling one
 * after show() closes the sheet again.
 */
package com.zh.tszj.activity.news.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.zh.tszj.R;

public class BottomChoseDialog extends BottomSheetDialog {

    /**
     * The rows are looked up once in initView. The album and video rows have no click listener
     * until their setters run.
     */
    View tv_album, tv_video, tv_cancel;

    public BottomChoseDialog(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public BottomChoseDialog(@NonNull Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    protected BottomChoseDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_bottom_chose, null);
        setContentView(view);

        tv_album = view.findViewById(R.id.tv_album);
        tv_video = view.findViewById(R.id.tv_video);

        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(v -> {
            BottomChoseDialog.this.dismiss();
        });

    }

    /**
     * Dismisses before attaching the listener. The null check skips the attach when the layout has
     * no tv_album view.
     */
    public void setAlbumListener(View.OnClickListener listener) {
        dismiss();
        if (tv_album != null) {
            tv_album.setOnClickListener(listener);
        }
    }

    public void setVideoListener(View.OnClickListener listener) {
        dismiss();
        if (tv_video != null) {
            tv_video.setOnClickListener(listener);
        }
    }
}
