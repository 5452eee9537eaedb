/* Stand-in for the Baidu map SDK: only the members this app calls. */
package com.baidu.mapapi.map;

/**
 * Something on the map.
 */
public class Overlay {

    Overlay() {
    }

    /**
     * Takes this overlay off the map; the shop map's cluster manager does so when it replaces its
     * markers. Nothing is drawn or kept, so there is nothing to undo.
     */
    public void remove() {
    }
}
