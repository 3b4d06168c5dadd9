/*
 * Watches a grid's scrolling and calls onLoadMore when the first visible position gets within
 * visibleThreshold items of the end. The loading flag blocks further calls until the item count
 * grows past the count recorded earlier, so each batch is requested only once.
 */
package com.telroza.manga_fans.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 4;
    private int firstVisibleItem, visibleItemCount, totalItemCount = 0;

    private GridLayoutManager layoutManager;

    public LoadMoreScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // Example: with 40 items, 8 children on screen and a threshold of 4, a load fires once the
        // first visible position reaches 28.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;

            }
        } else if (totalItemCount - visibleItemCount - visibleThreshold <= firstVisibleItem) {
            onLoadMore();
            loading = true;

        }
    }

    public abstract void onLoadMore();
}
