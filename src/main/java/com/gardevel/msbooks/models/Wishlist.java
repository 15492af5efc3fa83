/*
 * Keeps an ordered list of items and tells registered listeners after each change that succeeds.
 * Every mutating method edits the list first and then calls notifyChange, which runs the listeners
 * synchronously. The id-based lookups compare Item.getId against an int.
 */
package com.gardevel.msbooks.models;

import java.util.ArrayList;

public class Wishlist {
    private ArrayList<Item> mItems;
    private ArrayList<WishlistChangeListener> mListeners;

    public interface WishlistChangeListener {
        void onWishlistChanged();
    }

    public Wishlist() {
        mItems = new ArrayList<>();
        mListeners = new ArrayList<>();
    }

    public void addOnWishlistChangeListner(WishlistChangeListener listener) {
        if(!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnWishlistChangeListener(WishlistChangeListener listener) {
        if(mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    private void notifyChange() {
        // Listeners must not add or remove listeners from inside onWishlistChanged, since the
        // for-each iterator would then throw ConcurrentModificationException.
        for (WishlistChangeListener listener : mListeners) {
            listener.onWishlistChanged();
        }
    }

    public boolean addItem(Item item) {
        // ArrayList.add returns true for every item, so duplicates are kept and listeners are
        // always told.
        if(mItems.add(item)) {
            notifyChange();
            return true;
        }
        else return false;
    }

    public boolean addItems(ArrayList<Item> items) {
        if(mItems.addAll(items)) {
            notifyChange();
            return true;
        } else return false;
    }

    public void removeAllItems() {
        mItems.clear();
        notifyChange();
    }

    public boolean removeItems(ArrayList<Item> items) {
        if(mItems.removeAll(items)) {
            notifyChange();
            return true;
        }
        else return false;
    }

    public boolean removeItem(Item item) {
        if(mItems.remove(item)) {
            notifyChange();
            return true;
        } else return false;
    }

    public Item removeItemAt(int itemIndex) {
        // An index outside 0..size-1 throws before notifyChange runs, so listeners hear nothing.
        Item item = mItems.remove(itemIndex);
        notifyChange();

        return item;
    }

    public void removeItem(int id) {
        int i;

        // Finds the first item with this id. With ids [5, 9] and id 9, the loop stops at i = 1; an
        // absent id leaves i equal to size, and nothing is removed or notified.
        for (i=0; i<mItems.size(); i++) {
            if(mItems.get(i).getId() == id) {
                break;
            }
        }

        if(i != mItems.size()) {
            removeItemAt(i);
        }
    }

    public Item getItem(int index) {
        return mItems.get(index);
    }

    public int getWishlistItemCount() {
        return mItems.size();
    }

    public boolean isWishlistItem(int id) {
        for(Item item : mItems) {
            if(item.getId() == id) {
                return true;
            }
        }

        return false;
    }
}
