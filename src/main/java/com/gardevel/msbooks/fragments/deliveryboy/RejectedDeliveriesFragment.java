/*
 * Lists rejected deliveries on the shared list base. It sets the adapter's delivery type to 4,
 * fetches with the rejected tag, shows the count on the bottom navigation badge, and opens a
 * tapped row in the details screen read-only.
 */
package com.gardevel.msbooks.fragments.deliveryboy;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.Delivery;

public class RejectedDeliveriesFragment extends BaseDeliveriesFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which must already have created mDeliveryListAdapter.
        mDeliveryListAdapter.setDeliveryType(4);
    }

    @Override
    public void onClickDelivery(View view, int pos) {
        Delivery delivery = mDeliveryListAdapter.getDelivery(pos);

        Bundle bundle = new Bundle();
        bundle.putString("argCode", delivery.deliveryCode);
        bundle.putString("argOrderType", "delivered");
        bundle.putParcelable("orderDelivered", delivery);
        // Type 4 is not 1, so the details screen hides its Delivered and Reject buttons.
        bundle.putInt("DeliveryOrderType", 4);
        Navigation.findNavController(view).navigate(R.id.RejectedDeliveries_To_DeliveryOrderDetails, bundle);
    }

    @Override
    protected void updateBadgeCount() {
        // An empty list clears the number from the badge instead of showing 0.
        if (mDeliveryListAdapter.getItemCount() == 0) {
            ((BottomNavigationView) getActivity().findViewById(R.id.bottom_nav))
                    .getOrCreateBadge(R.id.rejected_deliveries).clearNumber();
        } else {
            ((BottomNavigationView) getActivity().findViewById(R.id.bottom_nav))
                    .getOrCreateBadge(R.id.rejected_deliveries).setNumber(mDeliveryListAdapter.getItemCount());
        }
    }

    @Override
    public String getDeliveryApiServiceTag() {
        return "get_delivery_rejected";
    }
}
