package com.android.baselib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.baselib.dialog.LoadingDialog;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;

/**
 * Base screen. onCreate sets the layout from onLayoutResID, binds the views (ButterKnife, then
 * every still empty View field whose name is an id in the layout) and calls initView, initEvent
 * and initData in that order.
 */
public abstract class UBaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected UBaseActivity activity;
    protected Context context;
    /**
     * Main-thread handler; its messages go to {@link #handleMessage(Message)}.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        handleMessage(msg);
        return true;
    });
    protected LocalBroadcastManager mLocalBroadcastManager;

    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        setContentView(onLayoutResID());
        bindViews(this, UBaseActivity.class, getWindow().getDecorView());
        initView(savedInstanceState);
        initEvent(savedInstanceState);
        initData(savedInstanceState);
    }

    protected abstract int onLayoutResID();

    protected void initView(@Nullable Bundle savedInstanceState) {
    }

    protected void initEvent(@Nullable Bundle savedInstanceState) {
    }

    protected void initData(@Nullable Bundle savedInstanceState) {
    }

    public void handleMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
    }

    protected void back() {
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Shows the loading dialog; any thread.
     */
    public void onStart(String from) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(() -> onStart(from));
            return;
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Hides the loading dialog; any thread.
     */
    public void onEnd(String from) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(() -> onEnd(from));
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void startTo(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startTo(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    /**
     * The target reads the value with getIntent().getAction().
     */
    public void startTo(Class<?> cls, int requestCode, String action) {
        Intent intent = new Intent(this, cls);
        intent.setAction(action);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The data goes as an extra keyed by the target's simple class name.
     */
    public void startTo(Class<?> cls, int requestCode, Serializable data) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(cls.getSimpleName(), data);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Registers a local broadcast receiver until onDestroy. Without actions it listens to this
     * class's name.
     */
    protected void initReceiver(BroadcastReceiver receiver, String... actions) {
        mLocalBroadcastManager.registerReceiver(receiver, filter(getClass().getName(), actions));
        receivers.add(receiver);
    }

    /**
     * The given actions, or the screen's own class name when there are none.
     */
    static IntentFilter filter(String ownName, String... actions) {
        IntentFilter filter = new IntentFilter();
        if (actions == null || actions.length == 0) {
            filter.addAction(ownName);
        } else {
            for (String action : actions) {
                filter.addAction(action);
            }
        }
        return filter;
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        for (BroadcastReceiver receiver : receivers) {
            mLocalBroadcastManager.unregisterReceiver(receiver);
        }
        receivers.clear();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Fills the target's View fields, declared below base, from root: first through ButterKnife's
     * generated binding (@BindView), then by field name for every field still null. A name that
     * is no id, a missing view or a view of another type leaves the field alone.
     */
    static void bindViews(Object target, Class<?> base, View root) {
        ButterKnife.bind(target, root);
        Context ctx = root.getContext();
        for (Class<?> c = target.getClass(); c != null && c != base; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                int id = ctx.getResources().getIdentifier(field.getName(), "id", ctx.getPackageName());
                if (id == 0) {
                    continue;
                }
                View view = root.findViewById(id);
                if (!field.getType().isInstance(view)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    if (field.get(target) == null) {
                        field.set(target, view);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
