/* Stand-in for the Baidu map SDK: only the members this app calls. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * The map view. It draws no map (a plain grey area); it holds the BaiduMap that records what
 * the app puts on the map, shows each marker as a red spot where it falls at the present status,
 * and shows the info window view.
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

    /** A tappable spot for a marker, placed by its offset from the map's centre. */
    View showMarker(LatLng position, MapStatus status, OnClickListener onClick) {
        View spot = new View(getContext());
        spot.setBackgroundColor(Color.RED);
        spot.setOnClickListener(onClick);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        // Pixels per degree at this zoom (256 px tiles).
        double scale = 256 * Math.pow(2, status.zoom) / 360;
        LayoutParams lp = new LayoutParams(size, size, Gravity.CENTER);
        lp.leftMargin = (int) ((position.longitude - status.target.longitude) * scale);
        lp.topMargin = (int) ((status.target.latitude - position.latitude) * scale);
        addView(spot, lp);
        return spot;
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
