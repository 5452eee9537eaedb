/* Stand-in for the Baidu map SDK: only the members this app calls. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The map view. It draws no map (a plain grey area); it holds the BaiduMap that records what
 * the app puts on the map, and shows the info window view.
 */
public class MapView extends FrameLayout {

    private final BaiduMap map;
    private View infoWindowView;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** No zoom buttons are drawn, so there is nothing to show or hide. */
    public void showZoomControls(boolean show) {
    }

    /** No map engine runs, so the lifecycle calls have nothing to do. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    void showInfoWindow(View view) {
        if (infoWindowView != null) {
            removeView(infoWindowView);
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        infoWindowView = view;
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
