/*
 * Provides the shopkeeper section's container fragment, a BaseEntityFragment whose root navigation
 * destinations are three ids from R.id, and whose static factory packs a layout, toolbar, nav host
 * and name into its arguments.
 */
package com.gardevel.msbooks.fragments.shopkeeper;

import android.os.Bundle;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.fragments.common.BaseEntityFragment;

import java.util.HashSet;
import java.util.Set;

public class ShopkeeperFragment extends BaseEntityFragment {

    @Override
    protected Set<Integer> getRootDestinations() {
        Set<Integer> set = new HashSet<>();
        set.add(R.id.shopkeeper_home_dest);
        set.add(R.id.shopkeeper_cart_dest);
        set.add(R.id.orderListkFragment);
        return set;
    }

    /**
     * Stores the four values under fixed string keys in the argument Bundle, which Android keeps
     * when the fragment is recreated.
     */
    public static ShopkeeperFragment newInstance(int layoutRes, int toolbarRes, int navHostRes, String fragName) {
        ShopkeeperFragment shopkeeperFragment = new ShopkeeperFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("layout_key", layoutRes);
        bundle.putInt("toolbar_key", toolbarRes);
        bundle.putInt("nav_host_key", navHostRes);
        bundle.putString("frag_name_key", fragName);
        shopkeeperFragment.setArguments(bundle);

        return shopkeeperFragment;
    }
}
