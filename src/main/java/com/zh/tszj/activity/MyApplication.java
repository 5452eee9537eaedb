package com.zh.tszj.activity;

import com.android.baselib.UBaseApplication;
import com.zh.tszj.activity.im.module.MyExtensionModule;
import com.zh.tszj.db.DatabaseUtils;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;

/**
 * The application: the base library's start-up, then the local database, so that every entry
 * path (not only the splash) can save the user and the caches, and the chat's input features.
 */
public class MyApplication extends UBaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseUtils.initNewHelper(this, DatabaseUtils.DATA);
        // The chat input without the file plugin: the app's module replaces the kit's default one.
        RongExtensionManager extensions = RongExtensionManager.getInstance();
        for (IExtensionModule module : extensions.getExtensionModules()) {
            if (module.getClass() == DefaultExtensionModule.class) {
                extensions.unregisterExtensionModule(module);
                break;
            }
        }
        extensions.registerExtensionModule(new MyExtensionModule());
    }
}
