/* Stand-in for RongCloud IM: only the members this app calls. */
package io.rong.push;

/**
 * The channel a push came through.
 */
public enum PushType {
    RONG
}
