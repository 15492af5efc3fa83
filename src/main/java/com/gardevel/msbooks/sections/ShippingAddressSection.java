/*
 * Shows shipping addresses as one section of a sectioned RecyclerView, one row per address, with
 * contact person, street address, city and country, postal code and contact number. The superclass
 * receives the header and address row layouts, and each bind casts the holder created by
 * getItemViewHolder and copies one address into its labels.
 */
package com.gardevel.msbooks.sections;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.ShippingAddress;

import java.util.List;

public class ShippingAddressSection extends OrderInfoSection {
    private class ShippingAddressViewHolder extends RecyclerView.ViewHolder {
        private TextView mContactPersonLabel;
        private TextView mAddressLabel;
        private TextView mCityCountryLabel;
        private TextView mPostalCodeLabel;
        private TextView mContactNumberLabel;

        private ShippingAddressViewHolder(View itemView) {
            super(itemView);

            mContactPersonLabel = itemView.findViewById(R.id.contactPersonLabel);
            mAddressLabel = itemView.findViewById(R.id.addressLabel);
            mCityCountryLabel = itemView.findViewById(R.id.cityCountryLabel);
            mPostalCodeLabel = itemView.findViewById(R.id.postalCodeLabel);
            mContactNumberLabel = itemView.findViewById(R.id.contactNumberLabel);
        }

        private void setShippingAddress(ShippingAddress shippingAddress) {
            mContactPersonLabel.setText(shippingAddress.getContactPerson());
            mAddressLabel.setText(shippingAddress.getAddress());
            // City and country must be non-null. Their names are joined with a comma, so city
            // Leeds and country United Kingdom give "Leeds, United Kingdom".
            mCityCountryLabel.setText(shippingAddress.getCity().getName() + ", " + shippingAddress.getCountry().getName());
            mPostalCodeLabel.setText(shippingAddress.getPostalCode());
            mContactNumberLabel.setText(shippingAddress.getContactNumber());

            // Visibility is set on every bind, so a recycled row gets its postal code label back.
            // An empty code uses GONE, which also frees the row's space, and a null code throws
            // here.
            mPostalCodeLabel.setVisibility((shippingAddress.getPostalCode().length() > 0) ? View.VISIBLE : View.GONE);
        }
    }

    private List<ShippingAddress> mList;

    public ShippingAddressSection(String title, List<ShippingAddress> list) {
        super(title, R.layout.item_section_header, R.layout.item_order_info_shipping_address);
        // The list is stored by reference, and its size is the row count.
        mList = list;
    }

    @Override
    public int getContentItemsTotal() {
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ShippingAddressViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShippingAddressViewHolder viewHolder = (ShippingAddressViewHolder) holder;
        viewHolder.setShippingAddress(mList.get(position));
    }
}
