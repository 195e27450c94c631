/*
 * Binds a list of Village records to rows inflated from row_spinner, one row per list entry. The
 * adapter keeps the caller's list by reference, so getItemCount and bind always read its current
 * contents, and updateList swaps that reference without notifying. Each VillageViewHolder looks up
 * its views once and installs its own click handler, which forwards the row's current position to
 * the shared listener. bind resets the optional parts of a row before filling them, because a
 * recycled row still carries the previous item's state.
 */
package com.velrivia.s10.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrivia.s10.R;
import com.velrivia.s10.advancesearch.Village;
import com.velrivia.s10.utils.RecyclerTouchListener;

import java.util.ArrayList;

/**
 * Village search results. Each row shows the village, its police station (or, without one, its
 * district) and the station's number. A tap on a row reports its position to the listener.
 */
public class VillageAdapter extends RecyclerView.Adapter<VillageAdapter.VillageViewHolder> {

    /**
     * Shared with the caller; its order decides the positions reported to the listener.
     */
    private ArrayList<Village> items;
    private Context context;
    /**
     * May be null, in which case clicks are ignored.
     */
    private RecyclerTouchListener.ItemClickListener listener;

    /**
     * items is held by reference, so the caller may append to its list and report the inserted
     * range.
     */
    public VillageAdapter(Context context, ArrayList<Village> items, RecyclerTouchListener.ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    class VillageViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameView;
        ConstraintLayout layout;
        AppCompatTextView parentText;
        AppCompatTextView parentTitleView;
        AppCompatTextView mobileView;

        VillageViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            layout = itemView.findViewById(R.id.districtNameViewLayout);
            parentText = itemView.findViewById(R.id.parentViewText);
            parentTitleView = itemView.findViewById(R.id.parentTitle);
            mobileView = itemView.findViewById(R.id.mobileNume);
            itemView.setOnClickListener(v -> {
                // Read at click time instead of being captured at bind, so inserts or removals
                // after binding still give the row's current index. NO_POSITION comes back while
                // the row is being removed or before a layout pass, and such clicks are dropped.
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, position);
                }
            });
        }

        /**
         * Rows are recycled, so the parent layout and the number are hidden first and shown only
         * when this item has data for them. A number counts only when it is not empty and not "0".
         */
        void bind(int position) {
            Village item = items.get(position);
            // A null name skips setText, so the text view keeps whatever it held before.
            if (item.getVillageName() != null) {
                nameView.setText(item.getVillageName().trim());
            }
            layout.setVisibility(View.GONE);
            mobileView.setVisibility(View.GONE);
            // The station is chosen over the district, so with both set only the station shows,
            // and with neither the parent layout stays hidden. TextUtils.isEmpty treats null and
            // "" alike.
            if (!TextUtils.isEmpty(item.getPoliceStationName())) {
                layout.setVisibility(View.VISIBLE);
                parentTitleView.setText("थाना");
                parentText.setText(item.getPoliceStationName().trim());
            } else if (!TextUtils.isEmpty(item.getDistrictName())) {
                layout.setVisibility(View.VISIBLE);
                parentTitleView.setText("जनपद");
                parentText.setText(item.getDistrictName().trim());
            }
            String number = item.getPoliceStationNumber();
            // For example, null, "" and "0" keep the number hidden, while "12345" is shown trimmed
            // with the call icon.
            if (!TextUtils.isEmpty(number) && !number.contentEquals("0")) {
                mobileView.setVisibility(View.VISIBLE);
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_call);
                // The icon goes at the start of the text; null for the other three sides leaves
                // them empty.
                mobileView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                mobileView.setText(number.trim());
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shared list, so entries the caller added are included once it notifies.
        return items.size();
    }

    @Override
    public void onBindViewHolder(VillageViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Adopts villages by reference; the caller notifies the change.
     */
    public void updateList(ArrayList<Village> villages) {
        // Replaces the reference only; the previous list is no longer read.
        items = villages;
    }

    @Override
    public VillageViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_spinner, parent, false);
        return new VillageViewHolder(v);
    }
}
