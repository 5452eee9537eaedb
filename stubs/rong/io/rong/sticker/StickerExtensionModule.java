/* Stand-in for RongCloud IM: only the members this app calls. */
package io.rong.sticker;

import io.rong.imkit.IExtensionModule;

/**
 * The sticker (emoji) input module.
 */
public class StickerExtensionModule implements IExtensionModule {
}
