/*
 * Shows an order's cart lines as one section of a sectioned RecyclerView, under a header built
 * from the title. The superclass is given the header and row layouts, and getContentItemsTotal
 * reports the list size. onBindItemViewHolder hands the CartItem at each position to the holder,
 * which loads the thumbnail, title, author, quantity and line price. The list is kept by
 * reference, so changes the caller makes to it show up on the next count or bind.
 */
package com.gardevel.msbooks.sections;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.CartItem;
import com.gardevel.msbooks.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CartItemsSection extends OrderInfoSection {
    private class CartItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        private TextView mQuantityLabel;
        private TextView mPriceLabel;
        private TextView mTitleLabel;
        private TextView mAuthorLabel;

        private CartItemViewHolder(View itemView) {
            super(itemView);

            mImageView = itemView.findViewById(R.id.itemImageView);
            mTitleLabel = itemView.findViewById(R.id.titleLabel);
            mQuantityLabel = itemView.findViewById(R.id.quantityLabel);
            mPriceLabel = itemView.findViewById(R.id.priceLabel);
            mAuthorLabel = itemView.findViewById(R.id.authorLabel);
        }

        private void setCartItem(CartItem cartItem) {
            // The thumbnail URL must not be null. An empty one loads the placeholder directly,
            // while a non-empty one shows the placeholder until the download finishes.
            if(cartItem.getItem().getThumbnailImageUrl().isEmpty()) {
                Picasso.get()
                        .load(R.drawable.image_placeholder)
                        .into(mImageView);
            } else {
                Picasso.get()
                        .load(cartItem.getItem().getThumbnailImageUrl())
                        .placeholder(R.drawable.image_placeholder)
                        .into(mImageView);
            }
            mTitleLabel.setText(cartItem.getItem().getDescription());
            // Set for every row: a recycled past-paper holder would otherwise keep its remarks.
            mAuthorLabel.setText(cartItem.getItem().getAuthor());
            mQuantityLabel.setText("Quantity: " + cartItem.getQuantity());
            // The line total is unit price times quantity, prefixed with the unit.
            mPriceLabel.setText(cartItem.getItem().getUnit() +
                    AppUtils.formatNumber(cartItem.getItem().getPrice() * cartItem.getQuantity(), "#.##"));
            // The custom past-paper identifier must parse as an int, or parseInt throws. For that
            // one item, the quantity is blanked and the author line shows the remarks instead.
            if(cartItem.getItem().getId() == Integer.parseInt(MyApplication.getInstance().getCustomPastPaperIdentifier())) {
                mQuantityLabel.setText("");
                mAuthorLabel.setText(cartItem.getRemarks());

            }
        }
    }

    private List<CartItem> mList;

    public CartItemsSection(String title, List<CartItem> list) {
        super(title, R.layout.item_section_header, R.layout.item_order_info_cart);
        mList = list;
    }

    @Override
    public int getContentItemsTotal() {
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new CartItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast requires a holder made by this section's getItemViewHolder; any other type
        // throws ClassCastException.
        CartItemViewHolder viewHolder = (CartItemViewHolder) holder;
        viewHolder.setCartItem(mList.get(position));
    }
}
