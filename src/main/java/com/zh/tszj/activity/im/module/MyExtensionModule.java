/*
 * Takes the default plugin list for each conversation type and drops the file plugin from it, so
 * every other default plugin stays.
 */
package com.zh.tszj.activity.im.module;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * 自定义扩展模块
 *
 */
public class MyExtensionModule extends DefaultExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules = super.getPluginModules(conversationType);
        // Only the first FilePlugin is removed; the break right after remove ends the loop, since
        // advancing this iterator after changing the list could throw
        // ConcurrentModificationException.
        for (IPluginModule module : pluginModules) {
            if(module instanceof FilePlugin){
                pluginModules.remove(module);
                break;
            }
        }
        return pluginModules;
    }
}
