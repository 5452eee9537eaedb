/* Stand-in for RongCloud IM: only the members this app calls. */
package io.rong.imkit.plugin;

/**
 * One entry of the chat input panel.
 */
public interface IPluginModule {
}
