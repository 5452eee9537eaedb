package com.zh.tszj.activity.shop.map;

import com.baidu.mapapi.map.BaiduMap;

/**
 * The map status changes that the cluster manager hands on to the screen.
 */
public interface OnMapStatusChangeListener extends BaiduMap.OnMapStatusChangeListener {
}
