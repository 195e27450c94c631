/*
 * Shows a filterable list of setting entries. Each row has a code, a description, an optional
 * region line, a call button and a favourite toggle, and the taps go to one listener. The visible
 * list is the caller's list, held through a final reference. The constructor copies it into a
 * master list that filter searches, and replaceItems refills that master list. The empty-state
 * view is optional and is only touched when present.
 */
package com.velrivia.s10.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivia.s10.R;
import com.velrivia.s10.listener.SettingClickListener;
import com.velrivia.s10.model.SettingModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FavoriteListAdapter extends RecyclerView.Adapter<FavoriteListAdapter.FavoriteViewHolder> {
    /**
     * The reference is final, so filter changes this list's contents in place, and the caller sees
     * the same changes.
     */
    private final List<SettingModel> items;
    private TextView emptyView;
    private List<SettingModel> allItems;
    private SettingClickListener listener;
    private Context context;

    public FavoriteListAdapter(Context context, List<SettingModel> items, TextView emptyView, SettingClickListener listener) {
        this.items = items;
        this.emptyView = emptyView;
        allItems = new ArrayList<>();
        // A separate copy, so filter can clear items without losing entries.
        allItems.addAll(this.items);
        this.listener = listener;
        this.context = context;
    }

    class FavoriteViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        TextView mobileView;
        TextView padNameView;
        ImageView callButton;
        AppCompatImageView favButton;

        FavoriteViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.s10_name);
            mobileView = itemView.findViewById(R.id.s10_mobile);
            padNameView = itemView.findViewById(R.id.s10_padName);
            callButton = itemView.findViewById(R.id.s10_call);
            favButton = itemView.findViewById(R.id.addToFav);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public void onBindViewHolder(FavoriteViewHolder holder, int position) {
        // If the police drawable is missing, the exception is caught. Everything bound after that
        // point, including the favourite state and its click handler, then stays as the recycled
        // row had it.
        try {
            SettingModel item = items.get(position);
            // The name line shows the code and the mobile line shows the description.
            holder.nameView.setText(item.getCode());
            holder.mobileView.setText(item.getDescription());
            if (!TextUtils.isEmpty(item.getRegion())){
                holder.padNameView.setVisibility(View.VISIBLE);
                holder.padNameView.setText(item.getRegion());
            }else {
                holder.padNameView.setVisibility(View.GONE);
            }
            holder.callButton.setOnClickListener(view -> {
                listener.onSettingClick(view, item);
            });
            // Active items get the police icon. Both branches set the icon because rows are
            // recycled.
            if (item.isActive()) {
                Drawable drawable = context.getResources()
                        .getDrawable(R.drawable.ic_police_blue);
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // Enabled items get the "ADD" tag and the favourite icon; others get "REMOVE" and the
            // unfavourite icon. The tag travels with the view passed to onSettingLongClick.
            if (item.isEnabled()) {
                holder.favButton.setTag("ADD");
                holder.favButton.setImageResource(R.drawable.ic_favorite);
            }else {
                holder.favButton.setTag("REMOVE");
                holder.favButton.setImageResource(R.drawable.ic_unfavorite);
            }
            holder.favButton.setOnClickListener(view -> {
                listener.onSettingLongClick(view, item);
            });
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * A null query returns with nothing changed. Otherwise an entry stays when its code,
     * lower-cased with the default locale, or its lower-cased description contains the lower-cased
     * query; for example, "ab" keeps the code "LAB". An empty query restores all entries.
     */
    public void filter(String s){
        if(s == null) {
             return;
         }
         String charText = s.toLowerCase();
         items.clear();
         if (charText.length() == 0){
            items.addAll(allItems);
         }else {
             for (SettingModel personModel : allItems) {
                 if (personModel.getCode().toLowerCase(Locale.getDefault()).contains(charText) ||
                         personModel.getDescription().toLowerCase().contains(charText)) {
                     items.add(personModel);
                 }
             }
         }
        // emptyView may be null, so each branch checks it first; without one, only the list and
        // the refresh happen.
        if (emptyView != null && items.size() > 0){
            emptyView.setVisibility(View.GONE);
        }else{
            if (emptyView != null)
                emptyView.setVisibility(View.VISIBLE);
        }
         notifyDataSetChanged();
    }
    /**
     * Only the master list is refilled, and no change is announced. The rows on screen change when
     * filter next runs.
     */
    public void replaceItems(List<SettingModel> settingModelList){
        allItems.clear();
        allItems.addAll(settingModelList);
    }
    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated without attaching to the parent, since RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.s10_adapter_layout, parent, false);
        return new FavoriteViewHolder(v);
    }
}
