/*
 * Provides a RecyclerView adapter that renders the application-wide cart directly, reading rows
 * and count from MyApplication's cart on every bind. Each row shows cover, title, author, unit
 * price, quantity and a wishlist toggle. Taps on the wishlist, trash, plus and minus buttons go to
 * a CartItemListener with the adapter position. The listener is expected to change the cart and
 * refresh the list. One item id, the custom past-paper identifier, is drawn differently: no
 * wishlist or quantity controls, remarks in place of the author, and a line total in place of the
 * unit price.
 */
package com.gardevel.msbooks.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.CartItem;
import com.gardevel.msbooks.utils.AppUtils;
import com.squareup.picasso.Picasso;

public class CartListAdapter extends RecyclerView.Adapter<CartListAdapter.ViewHolder> {
    private CartItemListener mListener;

    public interface CartItemListener {
        void onItemToWishList(View view, int position, boolean add);

        void onMinusItemQuantityInCart(View view, int position);
        void onPlusItemQuantityInCart(View view, int position);
        void onRemoveItemFromCart(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mImageView;
        private TextView mTitleLabel;
        private TextView mAuthorLabel;
        private TextView mPriceLabel;
        private TextView mQuantityLabel;
        private ImageButton mWishlistButton;
        private ImageButton mTrashButton;
        private ImageButton mPlusButton;
        private ImageButton mMinusButton;
        private ConstraintLayout incrementerAndDecrementerLayout;

        public ViewHolder(View view) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.itemImageView);
            mTitleLabel = (TextView) view.findViewById(R.id.titleLabel);
            mAuthorLabel = (TextView) view.findViewById(R.id.authorLabel);
            mPriceLabel = (TextView) view.findViewById(R.id.priceLabel);
            mQuantityLabel = (TextView) view.findViewById(R.id.quantityLabel);
            mWishlistButton = (ImageButton) view.findViewById(R.id.wishlistImageButton);
            mTrashButton = (ImageButton) view.findViewById(R.id.trashImageButton);
            mPlusButton = (ImageButton) view.findViewById(R.id.plusButton);
            mMinusButton = (ImageButton) view.findViewById(R.id.minusButton);
            incrementerAndDecrementerLayout = view.findViewById(R.id.incrementerAndDecrementerLayout);

            // The row itself gets no click listener, so only these four buttons react to taps.
            mWishlistButton.setOnClickListener(this);
            mTrashButton.setOnClickListener(this);
            mPlusButton.setOnClickListener(this);
            mMinusButton.setOnClickListener(this);
        }

        private void setCartItem(CartItem cartItem) {
            // An empty thumbnail URL goes straight to the placeholder because Picasso rejects
            // empty paths.
            if (cartItem.getItem().getThumbnailImageUrl().isEmpty()) {
                Picasso.get().load(R.drawable.image_placeholder).into(this.mImageView);
            } else {
                Picasso.get().load(cartItem.getItem().getThumbnailImageUrl()).placeholder(R.drawable.image_placeholder).into(this.mImageView);
            }
            this.mAuthorLabel.setText(cartItem.getItem().getAuthor());
            this.mTitleLabel.setText(cartItem.getItem().getDescription());
            this.mPriceLabel.setText(cartItem.getItem().getUnit() + AppUtils.formatNumber(cartItem.getItem().getPrice(), "#.##"));
            this.mQuantityLabel.setText(Integer.toString(cartItem.getQuantity()));
            this.mWishlistButton.setSelected(MyApplication.getInstance().getWishlist().isWishlistItem(cartItem.getItem().getId()));

            //Past Papers Customization From Here
            if(cartItem.getItem().getId() == Integer.parseInt(MyApplication.getInstance().getCustomPastPaperIdentifier())){
                // For the past-paper entry, the identifier must parse as an int or
                // Integer.parseInt throws NumberFormatException during bind. Here the wishlist and
                // quantity controls are hidden and the author line shows the cart remarks.
                this.mWishlistButton.setVisibility(View.GONE);
                this.incrementerAndDecrementerLayout.setVisibility(View.GONE);
                this.mAuthorLabel.setText(cartItem.getRemarks());

                // The price becomes price times quantity; for example, price 2.5 and quantity 4
                // show the unit followed by 10.
                this.mPriceLabel.setText(cartItem.getItem().getUnit() + AppUtils.formatNumber((cartItem.getItem().getPrice() * cartItem.getQuantity()), "#.##"));
            }
            else{
                // Recycled holders may have been hidden by a past-paper row, so ordinary rows must
                // restore both views. The author and price text were already reset above.
                this.mWishlistButton.setVisibility(View.VISIBLE);
                this.incrementerAndDecrementerLayout.setVisibility(View.VISIBLE);
            }


        }

        @Override
        public void onClick(View view) {
            // No default branch exists, so taps on any other view do nothing.
            switch (view.getId()) {
                case R.id.plusButton:
                    if (mListener != null) {
                        mListener.onPlusItemQuantityInCart(view, getAdapterPosition());
                    }
                    break;
                case R.id.minusButton:
                    if (mListener != null) {
                        mListener.onMinusItemQuantityInCart(view, getAdapterPosition());
                    }
                    break;
                case R.id.trashImageButton:
                    if (mListener != null) {
                        mListener.onRemoveItemFromCart(view, getAdapterPosition());
                    }
                    break;
                case R.id.wishlistImageButton:
                    if (mListener != null) {
                        if (view.isSelected()) {
                            mListener.onItemToWishList(view, getAdapterPosition(), false);
                        } else {
                            mListener.onItemToWishList(view, getAdapterPosition(), true);
                        }
                    }
                    break;
            }
        }
    }


    public CartListAdapter() {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart, parent, false);
        return new CartListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes the shared cart directly with no local copy, so every cart change
        // must be followed by a notify call on this adapter.
        holder.setCartItem(MyApplication.getInstance().getCart().getCartItem(position));
    }

    @Override
    public int getItemCount() {
        return MyApplication.getInstance().getCart().getCartItemCount();
    }

    public void setCartItemListener(CartItemListener listener) {
        this.mListener = listener;
    }
}
