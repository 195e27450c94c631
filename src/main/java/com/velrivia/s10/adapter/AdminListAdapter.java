/*
 * Shows person entries in a RecyclerView. Each row has a name, a mobile number, an optional pad
 * name and two buttons whose taps go to one shared click listener. The constructor keeps the
 * caller's list as the visible rows and copies it into a master list. filter rebuilds the visible
 * rows from that master list and switches the empty-state view. replaceItems swaps the master
 * list's contents.
 */
package com.velrivia.s10.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivia.s10.R;
import com.velrivia.s10.listener.PersonClickListener;
import com.velrivia.s10.model.PersonModel;
import com.velrivia.s10.user.Transliterator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdminListAdapter extends RecyclerView.Adapter<AdminListAdapter.AdminViewHolder> {
    /**
     * Visible rows. This is the caller's own list object, so filter clears and refills a list the
     * caller also holds.
     */
    private List<PersonModel> items;
    private TextView emptyView;
    private Context context;
    /**
     * Master set that every filter pass searches; it is never bound to rows directly.
     */
    private List<PersonModel> allItems;
    private PersonClickListener listener;
    public Transliterator converter;

    public AdminListAdapter(Context context, List<PersonModel> items, TextView emptyView, PersonClickListener personClickListener) {
        this.items = items;
        this.emptyView = emptyView;
        this.context = context;
        // A separate copy, so clearing items during filter does not lose the full set.
        allItems = new ArrayList<>();
        allItems.addAll(this.items);
        listener = personClickListener;
        converter = new Transliterator();
    }

    /**
     * Looks up each row widget once, when the row is inflated, so binding only has to set values.
     */
    class AdminViewHolder extends RecyclerView.ViewHolder{
        private final TextView nameView;
        private TextView mobileView;
        private CardView cardView;
        private TextView padNameView;
        private ImageView deleteButton, callButton;

        AdminViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.s10_name);
            mobileView = itemView.findViewById(R.id.s10_mobile);
            cardView = itemView.findViewById(R.id.cardview1);
            padNameView = itemView.findViewById(R.id.s10_padName);
            deleteButton = itemView.findViewById(R.id.s10_delete);
            callButton = itemView.findViewById(R.id.s10_Call);
        }
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * If the police drawable cannot be found, the exception is caught. That row's text and click
     * handlers then stay as the recycled holder last had them, because they are set after the
     * drawable lookup.
     */
    @Override
    public void onBindViewHolder(AdminViewHolder holder, int position) {
        try {
            PersonModel item = items.get(position);
            // Both branches set the left icon, because a recycled row may still carry the icon
            // from an earlier police item.
            if (item.isPolice()) {
                Drawable drawable = context.getResources()
                        .getDrawable(R.drawable.ic_police_blue);
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            holder.nameView.setText(item.getPersonName());
            holder.mobileView.setText(item.getPersonMobile());
            // A null or empty pad name hides the line entirely instead of leaving a blank gap.
            if (!TextUtils.isEmpty(item.getPadName())){
                holder.padNameView.setVisibility(View.VISIBLE);
                holder.padNameView.setText(item.getPadName());
            }else {
                holder.padNameView.setVisibility(View.GONE);
            }
            // Each lambda captures this row's item, so a tap reports the model bound at that
            // moment. The delete icon goes to onPersonClick and the call icon to
            // onPersonLongClick.
            holder.deleteButton.setOnClickListener(view -> {
                listener.onPersonClick(view, item);
            });
            holder.callButton.setOnClickListener(view -> {
                listener.onPersonLongClick(view, item);
            });

        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Lower-cases the query with the default locale and keeps each master entry whose mobile,
     * converted name or raw name contains it. For example, query "98" keeps a mobile of
     * "9876543210". An empty query restores every entry.
     */
    public void filter(String s){
         String charText = s.toLowerCase(Locale.getDefault());
         items.clear();
         if (charText.length() == 0){
            items.addAll(allItems);
         }else {
             // Match on mobile number, transliterated name or raw name
             for (PersonModel personModel : allItems) {
                 if (personModel.getPersonMobile().toLowerCase(Locale.getDefault()).contains(charText) ||
                         converter.convert(personModel.getPersonName()).
                                 toLowerCase(Locale.getDefault()).contains(charText) ||
                         personModel.getPersonName().toLowerCase(Locale.getDefault()).contains(charText)) {
                     items.add(personModel);
                 }
             }
         }
        // When rows remain, the empty view is hidden and given one message; when nothing matched,
        // it is shown with another message.
        if (items.size() > 0){
            emptyView.setVisibility(View.GONE);
            emptyView.setText("मेंबर दर्ज करे!");
        }else{
            emptyView.setText("मेंबर नहीं मिला!");
            emptyView.setVisibility(View.VISIBLE);
        }
         // A full refresh is used because filtering can add or remove rows at any position.
         notifyDataSetChanged();
    }
    /**
     * Only the master list changes here. items, and so the rows on screen, stay as they are until
     * filter is next called.
     */
    public void replaceItems(List<PersonModel> personList){
        allItems.clear();
        allItems.addAll(personList);
        notifyDataSetChanged();
    }

    @Override
    public AdminViewHolder onCreateViewHolder(ViewGroup parent,  int i)   {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.s10_adapter_layout_for_admin, parent, false);
        return new AdminViewHolder(v);
    }
}
