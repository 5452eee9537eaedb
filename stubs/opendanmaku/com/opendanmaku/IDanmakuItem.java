/* Stand-in for OpenDanmaku: only the members this app calls. */
package com.opendanmaku;

/**
 * One bullet-comment item; the app only uses it as a list element type.
 */
public interface IDanmakuItem {
}
