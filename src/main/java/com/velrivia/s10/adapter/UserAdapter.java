/*
 * Shows users by mobile number in the admin person-row layout and passes delete clicks to a
 * UserClickListener. setUsers and setOfflineUsers swap both lists, but unlike
 * NameSearchAdapter.replaceItems they do not notify the view, so the caller must.
 */
package com.velrivia.s10.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivia.s10.R;
import com.velrivia.s10.listener.UserClickListener;
import com.velrivia.s10.model.UserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the users of the district by mobile number, each row with a delete button, and filters
 * them by a search string. items is the list on screen; allItems is the full set that filter
 * searches.
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {

    private List<UserModel> items;
    private List<UserModel> allItems;
    /**
     * Receives every delete click, with the clicked view and that row's user.
     */
    private UserClickListener listener;

    /**
     * items is kept by reference, so filter clears and refills the caller's own list.
     */
    public UserAdapter(List<UserModel> items, UserClickListener listener) {
        this.items = items;
        this.listener = listener;
        allItems = new ArrayList<>();
        // A copy is needed because filter clears items and rebuilds it from this list.
        allItems.addAll(this.items);
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        private final TextView mobileView;
        private final ImageView deleteButton;

        UserViewHolder(View itemView) {
            super(itemView);
            // The mobile number goes into the view that holds the name in the shared row layout.
            mobileView = itemView.findViewById(R.id.s10_name);
            deleteButton = itemView.findViewById(R.id.s10_delete);
            // The row layout is the one of the person list; a user has only a mobile number.
            itemView.findViewById(R.id.s10_mobile).setVisibility(View.GONE);
            itemView.findViewById(R.id.s10_padName).setVisibility(View.GONE);
            itemView.findViewById(R.id.s10_Call).setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        UserModel item = items.get(position);
        // A null number is passed straight to setText, which shows it as an empty row.
        holder.mobileView.setText(item.getMobile());
        // Set again on each bind so the click reports this row's user. The delete button reports
        // through onUserClick, which asks before deleting.
        holder.deleteButton.setOnClickListener(view -> listener.onUserClick(view, item));
    }

    /**
     * Adopts users by reference and makes it the new search source. The list passed may be the
     * one already held. The caller notifies the change.
     */
    public void setUsers(List<UserModel> users) {
        items = users;
        allItems = new ArrayList<>();
        // The new list is copied so that later clearing by filter does not empty the search
        // source.
        allItems.addAll(users);
    }

    /**
     * The users read from the local table while offline; they are shown the same way as those
     * from the server.
     */
    public void setOfflineUsers(List<UserModel> users) {
        setUsers(users);
    }

    /**
     * An empty query restores every entry; otherwise the users whose number contains it stay.
     * s must not be null.
     */
    public void filter(String s) {
        // Lowercasing uses the default locale, which leaves digits unchanged. For example, the
        // query "98" keeps every user whose number contains 98 anywhere.
        String charText = s.toLowerCase(Locale.getDefault());
        items.clear();
        if (charText.length() == 0) {
            items.addAll(allItems);
        } else {
            for (UserModel userModel : allItems) {
                // Users with no number are dropped from any non-empty search, but they return when
                // the query is cleared.
                if (userModel.getMobile() != null && userModel.getMobile().contains(charText)) {
                    items.add(userModel);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.s10_adapter_layout_for_admin, parent, false);
        return new UserViewHolder(v);
    }
}
