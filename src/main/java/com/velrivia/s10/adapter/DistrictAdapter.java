package com.velrivia.s10.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrivia.s10.R;
import com.velrivia.s10.model.DistrictModel;
import com.velrivia.s10.user.Transliterator;

import java.util.ArrayList;

/**
 * Selectable list of districts, searchable by name or by transliterated name. items is on screen
 * and allItems is the search source.
 */
public class DistrictAdapter extends RecyclerView.Adapter<DistrictAdapter.DistrictViewHolder> {

    private ArrayList<DistrictModel> items;
    private Context context;
    private ArrayList<DistrictModel> allItems;
    private Transliterator converter;

    /**
     * items is held by reference: filter clears and refills the caller's list, so a caller that
     * looks rows up by position in that list finds the row on screen.
     */
    public DistrictAdapter(Context context, ArrayList<DistrictModel> items) {
        this.items = items;
        this.context = context;
        allItems = new ArrayList<>();
        allItems.addAll(this.items);
        converter = new Transliterator();
    }

    class DistrictViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameView;
        ConstraintLayout layout;

        DistrictViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            layout = itemView.findViewById(R.id.districtNameViewLayout);
        }

        /**
         * A district has no parent, so the row shows its name alone.
         */
        void bind(int position) {
            DistrictModel item = items.get(position);
            if (item.getName() != null) {
                nameView.setText(item.getName().trim());
            }
            layout.setVisibility(View.GONE);
            nameView.setPadding(30, 30, 30, 30);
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
     * A null query is ignored and an empty one restores every entry. Entries without a name never
     * match a non-empty query.
     */
    public void filter(String query) {
        if (query != null) {
            String charText = query.toLowerCase();
            items.clear();
            if (charText.length() == 0) {
                items.addAll(allItems);
            } else {
                for (DistrictModel districtModel : allItems) {
                    String name = districtModel.getName();
                    // Match on the raw name or its transliterated form
                    if (name != null && (name.toLowerCase().contains(charText) ||
                            converter.convert(name).toLowerCase().contains(charText))) {
                        items.add(districtModel);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Adopts districtModels by reference and makes it the new search source. The list passed may
     * be the one already held.
     */
    public void replaceItems(ArrayList<DistrictModel> districtModels) {
        items = districtModels;
        allItems = new ArrayList<>();
        allItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public DistrictViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_spinner, parent, false);
        return new DistrictViewHolder(v);
    }
}
