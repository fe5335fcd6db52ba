package com.dranovo.fastdownloader.utils;

import android.widget.AbsListView;

/**
 * Calls onLoadMore once when the last rows come into view after the previous load grew the list.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    /**
     * Loading starts when the last visible row is within 5 rows of the end.
     */
    private static final int VISIBLE_THRESHOLD = 5;
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so the first call only records the initial count and loads nothing.
     */
    private boolean loading = true;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < previousTotalItemCount) {
            // the list was cleared: start again from the first page
            currentPage = 1;
            previousTotalItemCount = totalItemCount;
            loading = true;
        }
        // A grown count means the last load arrived, which allows the next one.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // With rows 10 to 19 visible out of 25, 10 + 10 + 5 = 25 >= 25, so page 2 is requested.
        if (!loading && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = true;
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
