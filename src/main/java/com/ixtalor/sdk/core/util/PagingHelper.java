/*
 * Tracks the page number of one list across refreshes and load-more requests.
 */
package com.ixtalor.sdk.core.util;

/**
 * 分页页码，每个列表一个实例
 */
public class PagingHelper {

    private static final int FIRST_PAGE = 1;

    private int currentPage = FIRST_PAGE;

    public static PagingHelper create() {
        return new PagingHelper();
    }

    /**
     * LoadMore moves on to the next page; any other state starts again from the first page.
     */
    public int getCurrentPage(ViewRefreshState state) {
        // Example: Refresh gives 1, then LoadMore gives 2 and 3; a later Refresh or Default goes
        // back to 1.
        currentPage = state == ViewRefreshState.LoadMore ? currentPage + 1 : FIRST_PAGE;
        return currentPage;
    }
}
