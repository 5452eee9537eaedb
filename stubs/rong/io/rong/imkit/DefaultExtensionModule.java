/* Stand-in for RongCloud IM: only the members this app calls. */
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

/**
 * The kit's own input features.
 */
public class DefaultExtensionModule implements IExtensionModule {

    /**
     * The plugins of the input panel, as a new list the caller may change.
     */
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules = new ArrayList<>();
        pluginModules.add(new FilePlugin());
        return pluginModules;
    }
}
