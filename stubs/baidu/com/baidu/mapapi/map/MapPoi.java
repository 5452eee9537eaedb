/* Stand-in for the Baidu map SDK: only the members this app calls. */
package com.baidu.mapapi.map;

/**
 * A labelled place on the base map. The stand-in map draws none, so none is ever tapped.
 */
public class MapPoi {
}
