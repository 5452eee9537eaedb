/* Stand-in for the Baidu map SDK: only the members this app calls. */
package com.baidu.mapapi.search.district;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * A district search answer: the city name and the district's outline rings.
 */
public class DistrictResult extends SearchResult {

    public String cityName;
    public List<List<LatLng>> polylines;

    public List<List<LatLng>> getPolylines() {
        return polylines;
    }
}
