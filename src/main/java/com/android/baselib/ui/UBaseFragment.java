package com.android.baselib.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment. The view is inflated from onLayoutResID and bound like UBaseActivity's, then
 * initView, initEvent and initData run, once per instance: a recreated view (ViewPager) reuses the
 * first root.
 */
public abstract class UBaseFragment extends Fragment implements View.OnClickListener {

    protected Activity mActivity;
    /**
     * Main-thread handler; its messages go to {@link #handleMessage(Message)}.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        handleMessage(msg);
        return true;
    });
    protected LocalBroadcastManager mLocalBroadcastManager;

    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private View rootView;
    private boolean initialized;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(onLayoutResID(), container, false);
        UBaseActivity.bindViews(this, UBaseFragment.class, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!initialized) {
            initialized = true;
            initView(savedInstanceState);
            initEvent(savedInstanceState);
            initData(savedInstanceState);
        }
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

    /**
     * Hides the host screen's loading dialog.
     */
    public void onEnd(String from) {
        if (mActivity instanceof UBaseActivity) {
            ((UBaseActivity) mActivity).onEnd(from);
        }
    }

    public void startTo(Class<?> cls) {
        startActivity(new Intent(mActivity, cls));
    }

    /**
     * The result comes back to this fragment's onActivityResult.
     */
    public void startTo(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(mActivity, cls), requestCode);
    }

    public void startTo(Class<?> cls, int requestCode, String action) {
        Intent intent = new Intent(mActivity, cls);
        intent.setAction(action);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The data goes as an extra keyed by the target's simple class name.
     */
    public void startTo(Class<?> cls, int requestCode, Serializable data) {
        Intent intent = new Intent(mActivity, cls);
        intent.putExtra(cls.getSimpleName(), data);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Registers a local broadcast receiver until onDestroy. Without actions it listens to this
     * class's name.
     */
    protected void initReceiver(BroadcastReceiver receiver, String... actions) {
        mLocalBroadcastManager.registerReceiver(receiver, UBaseActivity.filter(getClass().getName(), actions));
        receivers.add(receiver);
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        for (BroadcastReceiver receiver : receivers) {
            mLocalBroadcastManager.unregisterReceiver(receiver);
        }
        receivers.clear();
        super.onDestroy();
    }
}
