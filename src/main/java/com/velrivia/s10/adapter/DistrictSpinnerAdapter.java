/*
 * Backs a searchable list of police station entries. Each row shows the station name. It adds a
 * call-icon line when the station has a usable number and a district line when a district name is
 * present. The row's padding depends on which of those two lines appear. The constructor and
 * replaceItems both keep one list as the visible rows and a copy as the master list that filter
 * searches.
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
import com.velrivia.s10.model.PoliceStationModel;
import com.velrivia.s10.user.Transliterator;

import java.util.ArrayList;
import java.util.Locale;

public class DistrictSpinnerAdapter extends
        RecyclerView.Adapter<DistrictSpinnerAdapter.DistrictViewHolder> {

    private int selected;
    private ArrayList<PoliceStationModel> items;
    private Context context;
    private ArrayList<PoliceStationModel> allItems;
    private Transliterator converter;

    public DistrictSpinnerAdapter(Context context, ArrayList<PoliceStationModel> items) {
        this.selected = -1;

        this.items = items;
        this.context = context;
        allItems = new ArrayList<>();
        // A separate copy, so filter can clear items without losing entries.
        allItems.addAll(this.items);
        converter = new Transliterator();
    }

    /**
     * Caches the name, number and parent-block views of a row for bind to fill.
     */
    class DistrictViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameView;
        ConstraintLayout layout;
        AppCompatTextView parentText;
        AppCompatTextView parentTitleView;
        AppCompatTextView mobileView;

        DistrictViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            layout = itemView.findViewById(R.id.districtNameViewLayout);
            parentText = itemView.findViewById(R.id.parentViewText);
            parentTitleView = itemView.findViewById(R.id.parentTitle);
            mobileView = itemView.findViewById(R.id.mobileNume);
        }
        /**
         * Rows are recycled, so the parent layout and the mobile view are hidden and the padding
         * cleared first, and shown only when this item has data for them.
         */
        void bind(int position) {
            PoliceStationModel item = items.get(position);
            // A null station name skips this call, so the recycled row keeps its previous name
            // text.
            if (item.getPoliceStationName() != null) {
                nameView.setText(item.getPoliceStationName().trim());
            }
            layout.setVisibility(View.GONE);
            mobileView.setVisibility(View.GONE);
            nameView.setPadding(0, 0, 0, 0);
            // The title is the same for every row; only the parent text and its visibility vary
            // per item.
            parentTitleView.setText("जनपद");
            // A number of "0" counts as no number, the same as null or empty, so no call line is
            // shown for it.
            if (item.getPoliceStationNumber() != null &&
                    !TextUtils.isEmpty(item.getPoliceStationNumber()) &&
                    !item.getPoliceStationNumber().contentEquals("0")){
                mobileView.setVisibility(View.VISIBLE);
                Drawable  drawable = context.getResources()
                        .getDrawable(R.drawable.ic_call);
                mobileView.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
                        null, null);
                mobileView.setText(item.getPoliceStationNumber().trim());
            }
            // When the district line is shown, no extra padding is added; the padding chosen below
            // applies only when it is absent.
            if (item.getDistrictName() != null && !TextUtils.isEmpty(item.getDistrictName())) {
                layout.setVisibility(View.VISIBLE);
                parentText.setText(item.getDistrictName().trim());
            }else {
                // With no district, the padding depends on the number. For number "05422" the name
                // gets 20 pixels on each side, since the call line also shows. For "0", null or
                // empty it gets 35.
                if(item.getPoliceStationNumber() != null &&
                        !TextUtils.isEmpty(item.getPoliceStationNumber()) &&
                        !item.getPoliceStationNumber().contentEquals("0")){
                    nameView.setPadding(20, 20, 20, 20);
                }else{
                    nameView.setPadding(35, 35, 35, 35);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public void onBindViewHolder(DistrictViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * A null query does nothing. Otherwise each master entry's name is converted, then kept if
     * either the raw or the converted name, lower-cased, contains the lower-cased query. An empty
     * query restores every entry.
     */
    public void filter(String query) {
        if(query != null) {
            String charText = query.toLowerCase();
            items.clear();
            if (charText.length() == 0) {
                items.addAll(allItems);
            } else {
                for (PoliceStationModel policeStationModel : allItems) {
                    String converterName = converter.convert(policeStationModel.getPoliceStationName());
                    // Match on the raw name or its transliterated form
                    if (policeStationModel.getPoliceStationName().toLowerCase().contains(charText) ||
                            converterName.toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(policeStationModel);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
    /**
     * Clears the old visible list, then uses the given list object itself for the visible rows.
     * The master becomes a fresh copy of it, so filters from now on search only the new set.
     */
    public void replaceItems(ArrayList<PoliceStationModel> policeModels){
        items.clear();
        items = policeModels;
        allItems = new ArrayList<>();
        allItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public DistrictViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated without attaching to the parent, since RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_spinner, parent, false);
        return new DistrictSpinnerAdapter.DistrictViewHolder(v);
    }
}
