/*
 * Lists confirmed deliveries. Its request tag get_delivery_confirmed also makes each row's status
 * "Delivered". It sets the adapter's type to 2, shows the row count on the bottom navigation
 * badge, and opens the order screen through its own action, passing order type 2.
 */
package com.gardevel.msbooks.fragments.deliveryboy;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.Delivery;

public class DeliveredDeliveriesFragment extends BaseDeliveriesFragment {

    //region Overrides

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must follow super.onCreate, which creates the adapter.
        mDeliveryListAdapter.setDeliveryType(2);
    }

    public void onClickDelivery(View v, int position) {
        Delivery delivery = mDeliveryListAdapter.getDelivery(position);

        Bundle bundle = new Bundle();
        bundle.putString("argCode", delivery.deliveryCode);
        bundle.putString("argOrderType", "delivered");
        bundle.putParcelable("orderDelivered", delivery);
        bundle.putInt("DeliveryOrderType", 2);

        Navigation.findNavController(v).navigate(R.id.action_delivered_deliveries_dest_to_orderDeliveryFragment, bundle);
    }

    protected void updateBadgeCount() {
        // With no rows the number is cleared; with, say, 3 rows the delivered tab's badge shows 3.
        if(mDeliveryListAdapter.getItemCount() == 0) {
            ((BottomNavigationView)getActivity().findViewById(R.id.bottom_nav)).getOrCreateBadge(R.id.delivered_deliveries).clearNumber();
        } else {
            ((BottomNavigationView)getActivity().findViewById(R.id.bottom_nav)).getOrCreateBadge(R.id.delivered_deliveries).setNumber(mDeliveryListAdapter.getItemCount());
        }
    }

    @Override
    public String getDeliveryApiServiceTag() {
        return "get_delivery_confirmed";
    }

    //endregion
}
