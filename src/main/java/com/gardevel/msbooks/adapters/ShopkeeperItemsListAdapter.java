/*
 * Shows a searchable list of shop items, where each row offers either an add-to-cart button or,
 * once the item is in the app-wide cart, quantity controls and a trash button. The adapter keeps
 * the full list and a filtered copy, and mFilter decides which one getItem, getItemCount and
 * binding read, so every row position refers to the visible list. Button taps are only passed to a
 * registered ShopkeeperItemListener along with the row position; rows pick up cart changes when
 * they are bound again, for example after reload.
 */
package com.gardevel.msbooks.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.CartItem;
import com.gardevel.msbooks.models.Item;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;

public class ShopkeeperItemsListAdapter extends RecyclerView.Adapter<ShopkeeperItemsListAdapter.ViewHolder> {

    /**
     * Positions passed here index the filtered list while a filter is active, so implementations
     * should turn them into items through getItem.
     */
    public interface ShopkeeperItemListener {
        void onPlusItemQuantityInCart(View view, int pos);
        void onMinusItemQuantityInCart(View view, int pos);
        void onItemToCart(View view, int pos);
        void onRemoveItemFromCart(View view, int pos);
    }

    //Local variables
    private ArrayList<Item> mItems = new ArrayList<Item>();
    /**
     * Holds the matches from the last non-empty filter call and is read only while mFilter is
     * true.
     */
    private ArrayList<Item> mFilteredItems = new ArrayList<Item>();
    private ShopkeeperItemListener mListener;
    private boolean mFilter;

    /**
     * Rebinds every row so each one looks up its cart entry again; button taps never refresh rows
     * on their own.
     */
    public void reload() {
        notifyDataSetChanged();
    }

    public Item getItem(int pos) {
        if (mFilter)
            return mFilteredItems.get(pos);

        return mItems.get(pos);
    }

    public int getItemCount() {
        if (mFilter)
            return mFilteredItems.size();

        return mItems.size();
    }

    /**
     * Stores the caller's list object itself rather than a copy.
     */
    public void setItems(ArrayList<Item> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Does a case-insensitive substring match on the description. For example, "Pen" becomes
     * "pen", and "Blue PENCIL" lowers to "blue pencil", which contains it, so the item is kept. An
     * empty string turns filtering off and shows the full list, while a single space is not empty.
     * A null filter throws NullPointerException.
     */
    public void filter(String filter) {
        filter = filter.toLowerCase();

        mFilteredItems.clear();
        if (filter.length() == 0) {
            mFilter = false;
        } else {
            mFilter = true;

            for (Item item: mItems) {
                String description = item.getDescription().toLowerCase();

                if (description.contains(filter)) {
                    mFilteredItems.add(item);
                }
            }
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_shopkeeper, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setItem(getItem(position));
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        // References to the views of the widget
        private TextView mTitleLabel;
        private TextView mPriceLabel;
        private TextView mQuantityLabel;
        private TextView mSKULabel;
        private ImageButton mAddToCartButton;
        private ImageButton mTrashButton;
        private ImageButton mPlusButton;
        private ImageButton mMinusButton;
        private ConstraintLayout mCartManipulationContainerView;

        public ViewHolder(View itemView) {
            super(itemView);

            // Obtain references of the subviews
            mTitleLabel = itemView.findViewById(R.id.titleLabel);
            mPriceLabel = itemView.findViewById(R.id.priceLabel);
            mQuantityLabel = itemView.findViewById(R.id.quantityLabel);
            mSKULabel = itemView.findViewById(R.id.skuLabel);
            mAddToCartButton = itemView.findViewById(R.id.addToCartButton);
            mTrashButton = itemView.findViewById(R.id.trashImageButton);
            mPlusButton = itemView.findViewById(R.id.plusButton);
            mMinusButton = itemView.findViewById(R.id.minusButton);
            mCartManipulationContainerView = itemView.findViewById(R.id.cartManipulationContainerView);

            // Set OnClick listeners
            mAddToCartButton.setOnClickListener(this);
            mTrashButton.setOnClickListener(this);
            mPlusButton.setOnClickListener(this);
            mMinusButton.setOnClickListener(this);
        }

        private void setItem(Item item) {
            mTitleLabel.setText(item.getDescription());
            // Puts the unit text directly in front of the number formatted with the "#.##"
            // pattern, with no separator between them.
            mPriceLabel.setText(item.getUnit() + AppUtils.formatNumber(item.getPrice(), "#.##"));
            mSKULabel.setText("SKU: " + item.getSKUCode());

            // Looks up cart membership from the application-wide cart on every bind, so a row
            // shows the cart as it was when the row was last bound.
            CartItem cartItem = MyApplication.getInstance().getCart().getCartItemForItem(item);
            // Both branches set the visibility of all three views because holders are recycled,
            // and a holder that showed quantity controls may next be bound to an item that is not
            // in the cart.
            if (cartItem != null) {
                mAddToCartButton.setVisibility(View.GONE);
                mCartManipulationContainerView.setVisibility(View.VISIBLE);
                mTrashButton.setVisibility(View.VISIBLE);
                mQuantityLabel.setText(Integer.toString(cartItem.getQuantity()));
            } else {
                mAddToCartButton.setVisibility(View.VISIBLE);
                mCartManipulationContainerView.setVisibility(View.GONE);
                mTrashButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // One handler serves all four buttons and dispatches by view id. The position comes
            // from getAdapterPosition at tap time, and RecyclerView reports NO_POSITION (-1) for a
            // row whose data changed before the next layout.
            switch (view.getId()) {
                case R.id.plusButton:
                    if (ShopkeeperItemsListAdapter.this.mListener != null)
                        ShopkeeperItemsListAdapter.this.mListener.onPlusItemQuantityInCart(view, getAdapterPosition());

                    //Do not call notifyDataSetChanged(). User produces that action
                    break;
                case R.id.minusButton:
                    if (ShopkeeperItemsListAdapter.this.mListener != null)
                        ShopkeeperItemsListAdapter.this.mListener.onMinusItemQuantityInCart(view, getAdapterPosition());

                    //Do not call notifyDataSetChanged(). User produces that action
                    break;
                case R.id.addToCartButton:
                    if (ShopkeeperItemsListAdapter.this.mListener != null)
                        ShopkeeperItemsListAdapter.this.mListener.onItemToCart(view, getAdapterPosition());

                    //Do not call notifyDataSetChanged(). User produces that action
                    break;
                case R.id.trashImageButton:
                    if (ShopkeeperItemsListAdapter.this.mListener != null)
                        ShopkeeperItemsListAdapter.this.mListener.onRemoveItemFromCart(view, getAdapterPosition());

                    //Do not call notifyDataSetChanged(). User produces that action
                    break;
            }
        }
    }

    /**
     * Passing null turns off every button callback, since each one checks for a listener first.
     */
    public void setShopkeeperItemListener(ShopkeeperItemListener listener) {
        mListener = listener;
    }
}
