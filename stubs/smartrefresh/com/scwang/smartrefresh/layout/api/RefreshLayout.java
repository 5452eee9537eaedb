/* Stand-in for SmartRefreshLayout 1.x: only the members this app calls. */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * What the refresh and load-more callbacks receive: the layout that fired them.
 */
public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    /**
     * Closes the refresh state; success only tells whether the reload worked.
     */
    RefreshLayout finishRefresh(boolean success);

    /**
     * Closes the load-more state; success only tells whether the page arrived.
     */
    RefreshLayout finishLoadMore(boolean success);

    /**
     * Starts a refresh as if the user had pulled down. Returns false when refresh is disabled.
     */
    boolean autoRefresh();

    /**
     * Starts a load-more as if the user had pulled up at the end. Returns false when load-more is
     * disabled.
     */
    boolean autoLoadMore();
}
