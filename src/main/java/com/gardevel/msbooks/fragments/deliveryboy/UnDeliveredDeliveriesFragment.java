/*
 * Lists pending deliveries on the shared list base with delivery type 3 and the pending tag, and
 * opens a tapped one in the details screen.
 */
package com.gardevel.msbooks.fragments.deliveryboy;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.Delivery;

public class UnDeliveredDeliveriesFragment extends BaseDeliveriesFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeliveryListAdapter.setDeliveryType(3);
    }

    @Override
    public void onClickDelivery(View view, int pos) {
        Delivery delivery = mDeliveryListAdapter.getDelivery(pos);

        Bundle bundle = new Bundle();
        bundle.putString("argCode", delivery.deliveryCode);
        bundle.putString("argOrderType", "delivered");
        bundle.putParcelable("orderDelivered", delivery);
        // Type 3 is not 1, so the details screen opens without its Delivered and Reject buttons.
        bundle.putInt("DeliveryOrderType", 3);
        Navigation.findNavController(view).navigate(R.id.UndeliveredOrders_To_DeliveryOrderDetails, bundle);
    }

    @Override
    protected void updateBadgeCount() {
    }

    @Override
    public String getDeliveryApiServiceTag() {
        return "get_delivery_pending";
    }
}
