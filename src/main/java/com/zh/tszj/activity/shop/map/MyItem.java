/*
 * Wraps one goods item as a map cluster item, placed at the item's latitude and longitude and
 * drawn with the shared city-location icon.
 */
package com.zh.tszj.activity.shop.map;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.zh.tszj.R;
import com.zh.tszj.activity.shop.map.clusterutil.clustering.ClusterItem;
import com.zh.tszj.activity.shop.model.GoodsDetails;

/**
 * One city goods on the map, at its latitude and longitude.
 */
public class MyItem implements ClusterItem {
    private final GoodsDetails details;

    public MyItem(GoodsDetails details) {
        this.details = details;
    }

    public GoodsDetails getDetails() {
        return details;
    }

    @Override
    public LatLng getPosition() {
        // A new LatLng is built from the details on each call, so later changes to the coordinates
        // move the item when the map is clustered again.
        return new LatLng(details.latitude, details.longitude);
    }

    @Override
    public BitmapDescriptor getBitmapDescriptor() {
        // Every item uses the same icon, so a lone item looks like a cluster marker.
        return BitmapDescriptorFactory.fromResource(R.mipmap.ic_oppcity_location);
    }
}
