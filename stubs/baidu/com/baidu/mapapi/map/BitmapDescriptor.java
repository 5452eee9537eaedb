/* Stand-in for the Baidu map SDK: only the members this app calls. */
package com.baidu.mapapi.map;

/**
 * An icon for the map. The stand-in map draws nothing, so it holds nothing.
 */
public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
