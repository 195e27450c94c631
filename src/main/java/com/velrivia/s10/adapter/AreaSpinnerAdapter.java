/*
 * Backs a searchable list of village entries. Each row shows the village name and, when one is
 * known, a labelled parent name taken from the chowki or else the police station. The constructor
 * keeps the caller's list as the visible rows and a copy as the master list. filter rebuilds the
 * visible rows from that master. replaceItems adopts a new list outright and recopies the master
 * from it.
 */
package com.velrivia.s10.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrivia.s10.R;
import com.velrivia.s10.model.VillageModel;
import com.velrivia.s10.user.Transliterator;

import java.util.ArrayList;

public class AreaSpinnerAdapter
        extends RecyclerView.Adapter<AreaSpinnerAdapter.AreaViewHolder> {

    private int selected;
    private ArrayList<VillageModel> items;
    private Context context;
    private ArrayList<VillageModel> allItems;
    public Transliterator converter;

    public AreaSpinnerAdapter(Context context, ArrayList<VillageModel> items) {
        this.selected = -1;

        this.items = items;
        this.context = context;
        allItems = new ArrayList<>();
        // A separate copy, so filter can clear items without losing any entry.
        allItems.addAll(this.items);
        converter = new Transliterator();
    }
    /**
     * Holds the name view and the parent block (title plus text) that bind shows or hides for each
     * item.
     */
    class AreaViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameView;
        ConstraintLayout layout;
        AppCompatTextView parentText;
        AppCompatTextView parentTitleView;

        AreaViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            layout = itemView.findViewById(R.id.districtNameViewLayout);
            parentText = itemView.findViewById(R.id.parentViewText);
            parentTitleView = itemView.findViewById(R.id.parentTitle);
        }
        /**
         * A null item leaves the row unchanged. The parent layout is hidden and the padding cleared
         * first because holders are recycled, then shown for whichever parent name is present.
         */
        void bind(int position) {
            VillageModel item = items.get(position);
            if (item != null) {

                // A null village name skips this call, so the recycled row keeps whatever name it
                // showed before.
                if (item.getVillageName() != null)
                    nameView.setText(item.getVillageName().trim());

                layout.setVisibility(View.GONE);
                nameView.setPadding(0, 0, 0, 0);
                // The chowki takes priority: an item with both a chowki and a police station shows
                // only the chowki, under its own title.
                if (item.getChowkiName() != null && !TextUtils.isEmpty(item.getChowkiName())) {
                    layout.setVisibility(View.VISIBLE);
                    parentTitleView.setText("चौकी/हल्का");
                    parentText.setText(item.getChowkiName().trim());
                }else if(item.getPoliceStationName() != null
                        && !TextUtils.isEmpty(item.getPoliceStationName())){
                    layout.setVisibility(View.VISIBLE);
                    parentTitleView.setText("थाना");
                    parentText.setText(item.getPoliceStationName().trim());
                }else{
                    // With no parent line, the name gets 30 pixels of padding on every side in
                    // place of the hidden block.
                    nameView.setPadding(30, 30, 30, 30);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public void onBindViewHolder(AreaViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * A null query leaves the list untouched. Otherwise each master entry stays when its
     * lower-cased name or converted name contains the lower-cased query; for example, "pur" keeps
     * "Rampur". An empty query restores all entries.
     */
    public void filter(String query) {
        if(query != null) {
            String charText = query.toLowerCase();
            items.clear();
            if (charText.length() == 0) {
                items.addAll(allItems);
            } else {
                for (VillageModel villageModel : allItems) {
                    // Match on the raw name or its transliterated form
                    if (villageModel.getVillageName().toLowerCase().contains(charText) ||
                           converter.convert(villageModel.getVillageName()).toLowerCase().contains(charText)) {
                        items.add(villageModel);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
    /**
     * Empties the old visible list, which may be the caller's, then uses the given list itself as
     * the visible rows. A fresh master copy is made from it, so later filters search the new set.
     */
    public void replaceItems(ArrayList<VillageModel> villageModels){
        if (items != null)
            items.clear();
        items = villageModels;
        allItems = new ArrayList<>();
        allItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public AreaViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated without attaching to the parent, since RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_spinner, parent, false);
        return new AreaViewHolder(v);
    }
}
