/* Stand-in for the Baidu map SDK: only the members this app calls. */
package com.baidu.mapapi.map;

/**
 * What to put on the map; the map turns it into an Overlay.
 */
public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
