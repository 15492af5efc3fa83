package com.gardevel.msbooks.sections;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;

/**
 * One section of the order review: a header row with the title, then the section's rows, each
 * inflated from the item layout and bound by the subclass.
 */
public abstract class OrderInfoSection {

    private String mTitle;
    private int mHeaderResourceId;
    private int mItemResourceId;

    public OrderInfoSection(String title, int headerResourceId, int itemResourceId) {
        mTitle = title;
        mHeaderResourceId = headerResourceId;
        mItemResourceId = itemResourceId;
    }

    public int getHeaderResourceId() {
        return mHeaderResourceId;
    }

    public int getItemResourceId() {
        return mItemResourceId;
    }

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) { };
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        ((TextView) holder.itemView.findViewById(R.id.sectionTitle)).setText(mTitle);
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);
}
