/* Stand-in for RongCloud IM: only the members this app calls. */
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

import io.rong.sticker.StickerExtensionModule;

/**
 * The registered extension modules; the kit's default and sticker modules are there from the
 * start.
 */
public class RongExtensionManager {

    private static RongExtensionManager instance;
    private final List<IExtensionModule> modules = new ArrayList<>();

    private RongExtensionManager() {
        modules.add(new DefaultExtensionModule());
        modules.add(new StickerExtensionModule());
    }

    public static synchronized RongExtensionManager getInstance() {
        if (instance == null) {
            instance = new RongExtensionManager();
        }
        return instance;
    }

    public List<IExtensionModule> getExtensionModules() {
        return modules;
    }

    public void registerExtensionModule(IExtensionModule module) {
        modules.add(module);
    }

    public void unregisterExtensionModule(IExtensionModule module) {
        modules.remove(module);
    }
}
