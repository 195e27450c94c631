/*
 * Holds two lists. items is the caller's own list, which the RecyclerView shows; allItems is a
 * copy, taken at construction or in replaceItems, that filter reads from. filter rebuilds items
 * from allItems and notifies the view, and onBindViewHolder asks the subclass for each entry's
 * name and parent. Changes made to the caller's list after construction are not searched until
 * replaceItems is called again.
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
import com.velrivia.s10.user.Transliterator;

import java.util.ArrayList;

/**
 * Selectable list of named entries, searchable by name or by transliterated name; ChowkiAdapter
 * and DistrictAdapter say what the name and the parent of an entry are. Each row shows its parent,
 * a police station, when one is known. items is on screen and allItems is the search source.
 */
public abstract class NameSearchAdapter<T> extends RecyclerView.Adapter<NameSearchAdapter.NameViewHolder> {

    private ArrayList<T> items;
    private ArrayList<T> allItems;
    /**
     * Produces the converted form of a name that filter also compares. It is created once and
     * reused for every entry.
     */
    private Transliterator converter;

    /**
     * items is held by reference: filter clears and refills the caller's list, so a caller that
     * looks rows up by position in that list finds the row on screen. context is not kept.
     */
    NameSearchAdapter(Context context, ArrayList<T> items) {
        this.items = items;
        allItems = new ArrayList<>();
        // A separate copy is needed because filter empties items before refilling it from this
        // list.
        allItems.addAll(this.items);
        converter = new Transliterator();
    }

    /** The name the row shows and the search matches; may be null. */
    abstract String nameOf(T item);

    /** The name of the entry's police station, or null or empty when it has none. */
    abstract String parentOf(T item);

    static class NameViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameView;
        ConstraintLayout layout;
        AppCompatTextView parentText;
        AppCompatTextView parentTitleView;

        NameViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            layout = itemView.findViewById(R.id.districtNameViewLayout);
            parentText = itemView.findViewById(R.id.parentViewText);
            parentTitleView = itemView.findViewById(R.id.parentTitle);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Rows are recycled, so the parent layout is hidden and the padding cleared first, and the layout
     * shown only when this item has a police station name.
     */
    @Override
    public void onBindViewHolder(NameViewHolder holder, int position) {
        T item = items.get(position);
        String name = nameOf(item);
        if (name != null) {
            holder.nameView.setText(name.trim());
        }
        holder.layout.setVisibility(View.GONE);
        holder.nameView.setPadding(0, 0, 0, 0);
        String parent = parentOf(item);
        if (!TextUtils.isEmpty(parent)) {
            holder.layout.setVisibility(View.VISIBLE);
            holder.parentTitleView.setText("थाना");
            holder.parentText.setText(parent.trim());
        } else {
            // Rows without a parent get padding on the name instead, in pixels. For example, a
            // district row is padded by 30 on every side.
            holder.nameView.setPadding(30, 30, 30, 30);
        }
    }

    /**
     * A null query is ignored and an empty one restores every entry. Entries without a name never
     * match a non-empty query.
     */
    public void filter(String query) {
        if (query != null) {
            // Lowercased with the default locale. Each name and its converted form are lowercased
            // the same way before comparison.
            String charText = query.toLowerCase();
            items.clear();
            if (charText.length() == 0) {
                items.addAll(allItems);
            } else {
                for (T item : allItems) {
                    String name = nameOf(item);
                    // Match on the raw name or its transliterated form
                    if (name != null && (name.toLowerCase().contains(charText) ||
                            converter.convert(name).toLowerCase().contains(charText))) {
                        items.add(item);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Adopts newItems by reference and makes it the new search source. The list passed may be the
     * one already held.
     */
    public void replaceItems(ArrayList<T> newItems) {
        items = newItems;
        // Copied again after the swap so that filter searches the new entries, not those from
        // construction.
        allItems = new ArrayList<>();
        allItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public NameViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Every row uses the same layout; the parent part inside it is hidden or shown at bind
        // time.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_spinner, parent, false);
        return new NameViewHolder(v);
    }
}
