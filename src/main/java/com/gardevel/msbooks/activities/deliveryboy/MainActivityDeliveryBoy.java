/*
 * Builds the delivery person's main screen on MainActivityBase. It supplies three
 * DeliveryBoyFragment pages (new, delivered and rejected deliveries) and the menu item IDs for
 * them. Both lists name the same three pages in the same order.
 */
package com.gardevel.msbooks.activities.deliveryboy;

import android.os.Bundle;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.activities.common.MainActivityBase;
import com.gardevel.msbooks.fragments.common.BaseEntityFragment;
import com.gardevel.msbooks.fragments.deliveryboy.DeliveryBoyFragment;

import java.util.ArrayList;

public class MainActivityDeliveryBoy extends MainActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_main_delivery_boy);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected ArrayList<BaseEntityFragment> getFragments() {
        ArrayList<BaseEntityFragment> fragments = new ArrayList<BaseEntityFragment>();

        // Each page gets its own content layout, toolbar ID, nav host ID and a string tag, which
        // keeps the three pages' views and navigation apart.
        fragments.add(
            DeliveryBoyFragment.newInstance(
                R.layout.navigation_new_deliveries_content, R.id.toolbar_new_deliveries,
                R.id.nav_host_new_deliveries, "NewDeliveries"
            )
        );

        fragments.add(
            DeliveryBoyFragment.newInstance(
                R.layout.navigation_delivered_deliveries_content, R.id.toolbar_delivered_deliveries,
                R.id.nav_host_delivered_deliveries, "DeliveredDeliveries"
            )
        );

        fragments.add(
            DeliveryBoyFragment.newInstance(
                R.layout.navigation_rejected_deliveries_content, R.id.toolbar_rejected_deliveries,
                R.id.nav_host_rejected_deliveries, "RejectedDeliveries"
            )
        );

        return fragments;
    }

    @Override
    protected ArrayList<Integer> getPageOrder() {
        ArrayList<Integer> pageOrder = new ArrayList<Integer>();

        // These menu IDs run in the same order as the fragments in getFragments: new, delivered,
        // rejected.
        pageOrder.add(R.id.new_deliveries);
        pageOrder.add(R.id.delivered_deliveries);
        pageOrder.add(R.id.rejected_deliveries);

        return pageOrder;
    }
}
