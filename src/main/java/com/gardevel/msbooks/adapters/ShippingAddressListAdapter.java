/*
 * Manages shipping addresses as selectable rows with edit and delete buttons, each inflated from
 * item_shipment_address. After setShippingAddresses the adapter works on that list in place,
 * removing or replacing entries matched by id and rebinding all rows afterwards. The selection is
 * held in the adapter and drawn by comparing ids during bind. Row taps, edit taps and delete taps
 * go to three separate listener methods with the adapter position. Removing an address here leaves
 * a selection with the same id untouched.
 */
package com.gardevel.msbooks.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.ShippingAddress;

import java.util.ArrayList;

public class ShippingAddressListAdapter extends RecyclerView.Adapter<ShippingAddressListAdapter.ViewHolder> {

    private ArrayList<ShippingAddress> mShippingAddresses = new ArrayList<>();
    /**
     * Null until set, which leaves every radio unselected.
     */
    private ShippingAddress mSelectedShippingAddress;

    public void setShippingAddresses( ArrayList<ShippingAddress> shippingAddresses ) {
        this.mShippingAddresses = shippingAddresses;
        notifyDataSetChanged();
    }

    /**
     * Linear search by id. If nothing matches, the loop ends with index equal to size and the list
     * is untouched. Example: with ids 4, 7, 9, an address with id 7 stops the loop at index 1,
     * which is removed, leaving 4, 9.
     */
    public void removeShippingAddress( final ShippingAddress shippingAddress ) {
        int index = 0;

        for ( ; index < mShippingAddresses.size(); index++ ) {
            if ( mShippingAddresses.get(index).getId() == shippingAddress.getId() ) {
                break;
            }
        }

        if ( index != mShippingAddresses.size() ) {
            mShippingAddresses.remove(index);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the entry with the same id at the same index, so the row keeps its place and later
     * entries keep their order. An address whose id is not in the list is ignored, not appended.
     */
    public void updateShippingAddress( final ShippingAddress shippingAddress ) {
        int index = 0;

        for ( ; index < mShippingAddresses.size(); index++ ) {
            if ( mShippingAddresses.get(index).getId() == shippingAddress.getId() ) {
                break;
            }
        }

        if ( index != mShippingAddresses.size() ) {
            mShippingAddresses.remove(index);
            mShippingAddresses.add(index, shippingAddress);
            notifyDataSetChanged();
        }
    }

    public void setSelectedShippingAddress( ShippingAddress shippingAddress ) {
        this.mSelectedShippingAddress = shippingAddress;
        notifyDataSetChanged();
    }

    public ShippingAddress getSelectedShippingAddress() {
        return mSelectedShippingAddress;
    }

    public ShippingAddress getShippingAddress( int index ) {
        return mShippingAddresses.get(index);
    }

    public interface ShippingAddressListActionListener {
        void onClickShippingAddress( final View view, final int index );
        void onEditShippingAddress( final View view, final int index );
        void onRemoveShippingAddress( final View view, final int index );
    }

    /**
     * Null until setShippingAddressActionListener is called. Until then, all three kinds of tap
     * are ignored.
     */
    private ShippingAddressListActionListener mListener;

    public void setShippingAddressActionListener( final ShippingAddressListActionListener listener ) {
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup viewGroup, int i ) {
        final Context context = viewGroup.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View shippingAddressView = inflater.inflate(R.layout.item_shipment_address, viewGroup, false);
        return new ViewHolder(shippingAddressView);
    }

    @Override
    public void onBindViewHolder( ViewHolder viewHolder, int i ) {
        viewHolder.setShippingAddress(mShippingAddresses.get(i));
    }

    @Override
    public int getItemCount() {
        return mShippingAddresses.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {

        private ImageView mRadioImageView;
        private TextView mContactPersonLabel;
        private TextView mAddressLabel;
        private TextView mCityCountryLabel;
        private TextView mPostalCodeLabel;
        private TextView mContactNumberLabel;

        public ViewHolder( View view ) {
            super(view);
            this.mRadioImageView = (ImageView) view.findViewById(R.id.radioImageView);
            this.mContactPersonLabel = (TextView) view.findViewById(R.id.contactPersonLabel);
            this.mAddressLabel = (TextView) view.findViewById(R.id.addressLabel);
            this.mCityCountryLabel = (TextView) view.findViewById(R.id.cityCountryLabel);
            this.mPostalCodeLabel = (TextView) view.findViewById(R.id.postalCodeLabel);
            this.mContactNumberLabel = (TextView) view.findViewById(R.id.contactNumberLabel);

            // Both buttons get this holder as their click listener, as does the row itself, and
            // onClick tells them apart by view id.
            final ImageButton editButton = (ImageButton) view.findViewById(R.id.editImageButton);
            final ImageButton trashButton = (ImageButton) view.findViewById(R.id.trashImageButton);

            view.setOnClickListener(this);
            editButton.setOnClickListener(this);
            trashButton.setOnClickListener(this);
        }

        public void setShippingAddress( final ShippingAddress shippingAddress ) {
            this.mContactPersonLabel.setText(shippingAddress.getContactPerson());
            this.mAddressLabel.setText(shippingAddress.getAddress());
            // City and country must be non-null, because their names are read without a check.
            this.mCityCountryLabel.setText(shippingAddress.getCity().getName() + ", " + shippingAddress.getCountry().getName());
            this.mPostalCodeLabel.setText(shippingAddress.getPostalCode());
            this.mContactNumberLabel.setText(shippingAddress.getContactNumber());

            // Hides the postal code line when the text is empty. It is set on every bind because
            // cells are reused. A null postal code throws here.
            this.mPostalCodeLabel.setVisibility((shippingAddress.getPostalCode().length() > 0) ? View.VISIBLE : View.GONE);

            // Selection is decided by id, so an edited copy of the selected address still shows as
            // selected.
            if ( mSelectedShippingAddress != null ) {
                if ( mSelectedShippingAddress.getId() == shippingAddress.getId() ) {
                    this.mRadioImageView.setImageResource(R.drawable.radio_selected);
                }
                else {
                    this.mRadioImageView.setImageResource(R.drawable.radio_unselected);
                }
            }
            else {
                this.mRadioImageView.setImageResource(R.drawable.radio_unselected);
            }
        }

        @Override
        public void onClick( View view ) {
            // A tap on a button reaches only that button's listener, so a tap on the row body
            // lands in default. Any view without either button id lands there too.
            switch ( view.getId() ) {
                case R.id.editImageButton: {
                    if ( mListener != null ) {
                        mListener.onEditShippingAddress(view, getAdapterPosition());
                    }
                    break;
                }
                case R.id.trashImageButton: {
                    if ( mListener != null ) {
                        mListener.onRemoveShippingAddress(view, getAdapterPosition());
                    }
                    break;
                }
                default: {
                    if ( mListener != null ) {
                        mListener.onClickShippingAddress(view, getAdapterPosition());
                    }
                    break;
                }
            }
        }
    }
}
