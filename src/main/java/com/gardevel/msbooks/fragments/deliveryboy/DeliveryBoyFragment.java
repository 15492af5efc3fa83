/*
 * Host fragment for the delivery user's sections. newInstance stores the layout, toolbar and nav
 * host ids and a name in the arguments bundle under fixed keys. getRootDestinations reports the
 * four delivery list destinations as the root set for BaseEntityFragment.
 */
package com.gardevel.msbooks.fragments.deliveryboy;

import android.os.Bundle;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.fragments.common.BaseEntityFragment;

import java.util.HashSet;
import java.util.Set;

public class DeliveryBoyFragment extends BaseEntityFragment {

    //region Overrides

    @Override
    protected Set<Integer> getRootDestinations() {
        // A new set is built on each call, so callers can change it without affecting later
        // results.
        Set<Integer> rootsDestinations = new HashSet();
        rootsDestinations.add(R.id.new_deliveries_dest);
        rootsDestinations.add(R.id.delivered_deliveries_dest);
        rootsDestinations.add(R.id.undelivered_deliveries_dest);
        rootsDestinations.add(R.id.rejected_deliveries_dest);

        return rootsDestinations;
    }

    //endregion

    //region Public Interface

    public static DeliveryBoyFragment newInstance(int layoutId, int toolbarId, int navHostId, String frag_name) {
        DeliveryBoyFragment userFragment = new DeliveryBoyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("layout_key", layoutId);
        bundle.putInt("toolbar_key", toolbarId);
        bundle.putInt("nav_host_key", navHostId);
        bundle.putString("frag_name_key", frag_name);

        userFragment.setArguments(bundle);

        return userFragment;
    }

    //endregion

}
