/* Stand-in for the Baidu map SDK: only the members this app calls. */
package com.baidu.mapapi.search.core;

/**
 * The outcome of a search.
 */
public class SearchResult {

    public ERRORNO error;

    public enum ERRORNO {
        NO_ERROR,
        NO_SEARCH_SERVICE
    }
}
