/* Stand-in for the Baidu map SDK: only the members this app calls. */
package com.baidu.mapapi.search.district;

/**
 * What to search: a city, and a district in it.
 */
public class DistrictSearchOption {

    String cityName;

    public DistrictSearchOption cityName(String cityName) {
        this.cityName = cityName;
        return this;
    }

    /** No search service runs, so the district name is not needed. */
    public DistrictSearchOption districtName(String districtName) {
        return this;
    }
}
