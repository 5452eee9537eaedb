/* Stand-in for the Baidu map SDK: only the members this app calls. */
package com.baidu.mapapi.search.district;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * District outline search. There is no search service, so every search answers
 * NO_SEARCH_SERVICE, on the main thread after the call returns.
 */
public class DistrictSearch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetDistricSearchResultListener listener;

    private DistrictSearch() {
    }

    public static DistrictSearch newInstance() {
        return new DistrictSearch();
    }

    public void setOnDistrictSearchListener(OnGetDistricSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Returns whether the search was sent.
     */
    public boolean searchDistrict(DistrictSearchOption option) {
        DistrictResult result = new DistrictResult();
        result.error = SearchResult.ERRORNO.NO_SEARCH_SERVICE;
        result.cityName = option.cityName;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetDistrictResult(result);
            }
        });
        return true;
    }
}
