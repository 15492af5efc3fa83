/*
 * Supplies BaseItemListAdapter with items from a full list, with an optional case-insensitive
 * filter on the description. A flag chooses which of two lists getItem and getItemCount read.
 * Whenever it changes, filter rebuilds the matching subset and refreshes the view.
 */
package com.gardevel.msbooks.adapters;

import com.gardevel.msbooks.models.Item;

import java.util.ArrayList;

public class ItemListAdapter extends BaseItemListAdapter  {
    private ArrayList<Item> mItems = new ArrayList<Item>();
    private ArrayList<Item> mFilteredItems = new ArrayList<Item>();
    /**
     * While true, positions refer to mFilteredItems; otherwise they refer to mItems.
     */
    private boolean mFilter;


    public ItemListAdapter() {
    }

    @Override
    public Item getItem(int position) {
        if (mFilter) {
            return mFilteredItems.get(position);
        } else {
            return mItems.get(position);
        }
    }

    @Override
    public int getItemCount() {
        if (mFilter) {
            return mFilteredItems.size();
        } else {
            return mItems.size();
        }
    }

    public void setItems(ArrayList<Item> items) {
        // The active filter is not re-applied, so while one is set, the visible rows still come
        // from the subset built from the previous list.
        this.mItems = items;
        notifyDataSetChanged();
    }


    public void filter(String text) {
        // Both sides are lowercased, so "math" matches a description "Maths Grade 5". A null text
        // throws NullPointerException.
        String filter = text.toLowerCase();
        mFilteredItems.clear();

        // An empty query turns filtering off and shows the full list again.
        if (filter.length() == 0) {
            mFilter = false;

        } else {
            mFilter = true;

            for(Item item : mItems) {
                if (item.getDescription().toLowerCase().contains(filter)) {
                    mFilteredItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }
}
