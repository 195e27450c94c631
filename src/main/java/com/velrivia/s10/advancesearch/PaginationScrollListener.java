package com.velrivia.s10.advancesearch;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks the fragment for the next page once scrolling reaches the last loaded row.
 */
class PaginationScrollListener extends RecyclerView.OnScrollListener {
    final AdvanceSearchFragment fragment;

    PaginationScrollListener(AdvanceSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // No paging while fragment.refreshLayout.isRefreshing() is true, while loading is set, or after the
        // last page is reached.
        if (fragment.refreshLayout.isRefreshing() || fragment.loading || fragment.reachedEnd) {
            return;
        }
        // load the next page once the end of the list is visible
        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= 5 && fragment.isNetworkAvailable()) {
            fragment.loadMore();
        }
    }
}
