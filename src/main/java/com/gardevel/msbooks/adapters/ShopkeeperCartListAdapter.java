/*
 * Renders the shopping cart held by the application singleton, one row per cart item inflated from
 * item_shopkeeper_cart, with trash, plus and minus buttons. The adapter keeps no list:
 * getItemCount and onBindViewHolder both read MyApplication.getInstance().getCart() on every call.
 * Whoever changes the cart must therefore notify this adapter for the rows to match. Button taps
 * go to the listener with the row position, and the adapter itself never changes the cart.
 */
package com.gardevel.msbooks.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.CartItem;
import com.gardevel.msbooks.utils.AppUtils;

public class ShopkeeperCartListAdapter extends RecyclerView.Adapter<ShopkeeperCartListAdapter.ViewHolder> {
    public interface ShopkeeperCartItemListener {
        void onItemToWishList( final View view, final int index, final boolean itemInWishList );
        void onRemoveItemFromCart( final View view, final int index );
        void onPlusItemQuantityInCart( final View view, final int index );
        void onMinusItemQuantityInCart( final View view, final int index );
    }

    /**
     * Null until setCartItemListener is called, and button taps before then do nothing.
     */
    private ShopkeeperCartItemListener mListener;

    public void setCartItemListener( final ShopkeeperCartItemListener listener ) {
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup viewGroup, int i ) {
        final Context context = viewGroup.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View itemView = inflater.inflate(R.layout.item_shopkeeper_cart, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder( ViewHolder viewHolder, int i ) {
        // The position indexes the cart directly, so the cart must not shrink between the count
        // RecyclerView last read and this bind without a notify call.
        viewHolder.setCartItem(MyApplication.getInstance().getCart().getCartItem(i));
    }

    @Override
    public int getItemCount() {
        // Read fresh on each call instead of cached, so the count always reflects the shared cart
        // at that moment.
        return MyApplication.getInstance().getCart().getCartItemCount();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {

        private TextView mTitleLabel;
        private TextView mPriceLabel;
        private TextView mQuantityLabel;
        private ImageButton mTrashButton;
        private ImageButton mPlusButton;
        private ImageButton mMinusButton;

        /**
         * Only the three buttons get click listeners, so the row view itself does not react to
         * taps.
         */
        public ViewHolder( View view ) {
            super(view);
            mTitleLabel = (TextView) view.findViewById(R.id.titleLabel);
            mPriceLabel = (TextView) view.findViewById(R.id.priceLabel);
            mQuantityLabel = (TextView) view.findViewById(R.id.quantityLabel);
            mTrashButton = (ImageButton) view.findViewById(R.id.trashImageButton);
            mPlusButton = (ImageButton) view.findViewById(R.id.plusButton);
            mMinusButton = (ImageButton) view.findViewById(R.id.minusButton);

            mTrashButton.setOnClickListener(this);
            mPlusButton.setOnClickListener(this);
            mMinusButton.setOnClickListener(this);
        }

        private void setCartItem( final CartItem cartItem ) {
            mTitleLabel.setText(cartItem.getItem().getDescription());
            // The unit string is placed before the price, which AppUtils.formatNumber formats with
            // the pattern "#.##".
            mPriceLabel.setText(cartItem.getItem().getUnit() + AppUtils.formatNumber(cartItem.getItem().getPrice(), "#.##"));
            // The quantity is an int and is converted to text. Passing it straight to setText
            // would be read as a resource id instead.
            mQuantityLabel.setText(Integer.toString(cartItem.getQuantity()));
        }

        @Override
        public void onClick( View view ) {
            // Ids other than the three buttons match no case and have no default, so they do
            // nothing.
            switch ( view.getId() ) {
                case R.id.trashImageButton: {
                    if ( mListener != null ) {
                        mListener.onRemoveItemFromCart(view, getAdapterPosition());
                    }
                    break;
                }
                case R.id.plusButton: {
                    if ( mListener != null ) {
                        mListener.onPlusItemQuantityInCart(view, getAdapterPosition());
                    }
                    break;
                }
                case R.id.minusButton: {
                    if ( mListener != null ) {
                        mListener.onMinusItemQuantityInCart(view, getAdapterPosition());
                    }
                    break;
                }
            }
        }
    }
}
