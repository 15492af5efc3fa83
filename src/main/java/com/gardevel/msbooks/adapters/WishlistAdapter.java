/*
 * Serves list rows from the application-wide wishlist, reading the item and the count from it at
 * each call instead of holding its own copy.
 */
package com.gardevel.msbooks.adapters;

import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.models.Item;

public class WishlistAdapter extends BaseItemListAdapter {


    @Override
    public Item getItem(int position) {
        return MyApplication.getInstance().getWishlist().getItem(position);
    }


    @Override
    public int getItemCount() {
        return MyApplication.getInstance().getWishlist().getWishlistItemCount();
    }


}
