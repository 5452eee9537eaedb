/* Stand-in for RongCloud IM: only the members this app calls. */
package io.rong.imkit;

/**
 * A module that adds input features to the chat screen.
 */
public interface IExtensionModule {
}
