/* Stand-in for the Baidu map SDK: only the members this app calls. */
package com.baidu.mapapi.map;

/**
 * An outline: width in pixels and ARGB colour. The stand-in map draws nothing.
 */
public class Stroke {

    public Stroke(int strokeWidth, int color) {
    }
}
