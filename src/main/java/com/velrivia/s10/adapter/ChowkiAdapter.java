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
import com.velrivia.s10.model.ChowkiModel;
import com.velrivia.s10.user.Transliterator;

import java.util.ArrayList;

/**
 * Selectable list of chowkis, searchable by name or by transliterated name. Each row shows the
 * police station as its parent when one is known. items is on screen and allItems is the search
 * source.
 */
public class ChowkiAdapter extends RecyclerView.Adapter<ChowkiAdapter.ChowkiViewHolder> {

    private ArrayList<ChowkiModel> items;
    private Context context;
    private ArrayList<ChowkiModel> allItems;
    private Transliterator converter;

    /**
     * items is held by reference: filter clears and refills the caller's list, so a caller that
     * looks rows up by position in that list finds the row on screen.
     */
    public ChowkiAdapter(Context context, ArrayList<ChowkiModel> items) {
        this.items = items;
        this.context = context;
        allItems = new ArrayList<>();
        allItems.addAll(this.items);
        converter = new Transliterator();
    }

    class ChowkiViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameView;
        ConstraintLayout layout;
        AppCompatTextView parentText;
        AppCompatTextView parentTitleView;

        ChowkiViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            layout = itemView.findViewById(R.id.districtNameViewLayout);
            parentText = itemView.findViewById(R.id.parentViewText);
            parentTitleView = itemView.findViewById(R.id.parentTitle);
        }

        /**
         * Rows are recycled, so the parent layout is hidden first and shown only when this item
         * has a police station name.
         */
        void bind(int position) {
            ChowkiModel item = items.get(position);
            if (item.getChowkiName() != null) {
                nameView.setText(item.getChowkiName().trim());
            }
            layout.setVisibility(View.GONE);
            if (item.getPoliceStationName() != null && !TextUtils.isEmpty(item.getPoliceStationName())) {
                layout.setVisibility(View.VISIBLE);
                parentTitleView.setText("थाना");
                parentText.setText(item.getPoliceStationName().trim());
            } else {
                nameView.setPadding(30, 30, 30, 30);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ChowkiViewHolder holder, int position) {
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
                for (ChowkiModel chowkiModel : allItems) {
                    String name = chowkiModel.getChowkiName();
                    // Match on the raw name or its transliterated form
                    if (name != null && (name.toLowerCase().contains(charText) ||
                            converter.convert(name).toLowerCase().contains(charText))) {
                        items.add(chowkiModel);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Adopts chowkiModels by reference and makes it the new search source. The list passed may be
     * the one already held.
     */
    public void replaceItems(ArrayList<ChowkiModel> chowkiModels) {
        items = chowkiModels;
        allItems = new ArrayList<>();
        allItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public ChowkiViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_spinner, parent, false);
        return new ChowkiViewHolder(v);
    }
}
