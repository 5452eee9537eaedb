/* Stand-in for the Baidu location SDK: only the members this app calls. */
package com.baidu.location;

/**
 * Receives the location fixes, on the main thread.
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
