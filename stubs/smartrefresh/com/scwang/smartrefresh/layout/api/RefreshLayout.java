/* Stand-in for SmartRefreshLayout 1.x: only the members this app calls. */
package com.scwang.smartrefresh.layout.api;

/**
 * What the refresh and load-more callbacks receive: the layout that fired them.
 */
public interface RefreshLayout {

    RefreshLayout setEnableLoadMore(boolean enabled);

    /**
     * Closes the refresh state; success only tells whether the reload worked.
     */
    RefreshLayout finishRefresh(boolean success);

    /**
     * Closes the load-more state; success only tells whether the page arrived.
     */
    RefreshLayout finishLoadMore(boolean success);
}
