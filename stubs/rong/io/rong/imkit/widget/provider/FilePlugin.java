/* Stand-in for RongCloud IM: only the members this app calls. */
package io.rong.imkit.widget.provider;

import io.rong.imkit.plugin.IPluginModule;

/**
 * The input panel entry that sends files.
 */
public class FilePlugin implements IPluginModule {
}
