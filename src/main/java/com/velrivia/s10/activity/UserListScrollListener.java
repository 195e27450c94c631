/*
 * Triggers paging for Add_User's user list. On each scroll it checks whether the end of the loaded
 * items is visible. When no refresh or load is running and more pages remain, it calls
 * loadMoreUsers, or, when offline, shows the internet settings dialog. It reads, and never writes,
 * the activity's loading and isLastPage flags.
 */
package com.velrivia.s10.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class UserListScrollListener extends RecyclerView.OnScrollListener {

    final Add_User activity;

    UserListScrollListener(Add_User activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
        if (!activity.swipeRefresh.isRefreshing()) {
            // With 10 items, the first visible at 6 and 4 on screen, 6 + 4 >= 10 triggers a load.
            if (!activity.loading && !activity.isLastPage && (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                // Lists under 5 items never page, and the -1 position reported for an empty list
                // is excluded.
                if (pastVisibleItems >= 0 && totalItemCount >= 5) {
                    if (activity.isNetworkConnected()) {
                        activity.loadMoreUsers();
                    } else {
                        activity.showInternetSettingsDialog();
                    }
                }
            }
        }
    }
}
