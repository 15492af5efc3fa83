/*
 * Provides a shared RecyclerView adapter for item cover rows, leaving subclasses to supply the
 * data through getItem and getItemCount. Each row shows a title, a unit-prefixed price and a cover
 * image. One optional right-hand button, heart or trash, is chosen adapter-wide by setRightButton.
 * Taps on the row or its buttons are routed to a single ItemClickListener with the row's adapter
 * position. The heart's selected state is read from the application wishlist at bind time and
 * later decides whether a tap adds or removes.
 */
package com.gardevel.msbooks.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.models.Item;
import com.gardevel.msbooks.utils.AppUtils;
import com.squareup.picasso.Picasso;

abstract public class BaseItemListAdapter extends RecyclerView.Adapter<BaseItemListAdapter.ViewHolder> {
    /**
     * While no listener is set, every tap in a row is silently ignored.
     */
    private ItemClickListener mListener;

    /**
     * -1 matches neither button constant, so until setRightButton is called both the heart and the
     * trash stay invisible.
     */
    private int mRightButton = -1;

    public interface ItemClickListener {
        void onClickItem(View view, int position);

        void onItemToWishList(View view, int position, boolean add);

        void onAddItemToCart(View view, int position);

        void onRemoveItem(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mImageView;
        private TextView mTitleLabel;
        private TextView mPriceLabel;
        private ImageButton mTrashImageButton;
        private ImageButton mHeartImageButton;
        private ImageButton mAddToCartImageButton;

        public ViewHolder(View view) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.coverImageView);
            mTitleLabel = (TextView) view.findViewById(R.id.titleLabel);
            mPriceLabel = (TextView) view.findViewById(R.id.priceLabel);
            mTrashImageButton = (ImageButton) view.findViewById(R.id.trashImageButton);
            mHeartImageButton = (ImageButton) view.findViewById(R.id.heartImageButton);
            mAddToCartImageButton = (ImageButton) view.findViewById(R.id.addToCartImageButton);


            // The row itself shares this handler, and its id falls to the default branch of
            // onClick, which reports a plain item click.
            view.setOnClickListener(this);
            mTrashImageButton.setOnClickListener(this);
            mHeartImageButton.setOnClickListener(this);
            mAddToCartImageButton.setOnClickListener(this);
        }

        public void setItem(Item item) {
            this.mTitleLabel.setText(item.getDescription());
            // The price is formatted with the "#.##" pattern and prefixed with the item's unit
            // string.
            this.mPriceLabel.setText(item.getUnit() + AppUtils.formatNumber(item.getPrice(), "#.##"));
            // Picasso rejects an empty path, so an item without a thumbnail loads the placeholder
            // drawable directly instead of the URL.
            if (item.getThumbnailImageUrl().isEmpty()) {
                Picasso.get().load(R.drawable.image_placeholder).into(this.mImageView);
            } else {
                Picasso.get().load(item.getThumbnailImageUrl()).placeholder(R.drawable.image_placeholder).into(this.mImageView);
            }

            // Selection mirrors wishlist membership at bind time; onClick relies on it to choose
            // between adding and removing.
            mHeartImageButton.setSelected(MyApplication.getInstance().getWishlist().isWishlistItem(item.getId()));
            // Visibility is set on every bind because holders are recycled, and a row keeps the
            // previous item's buttons otherwise. The add-to-cart button is never changed here.
            switch (mRightButton) {
                case Constants.TRASH_BUTTON:
                    mHeartImageButton.setVisibility(View.INVISIBLE);
                    mTrashImageButton.setVisibility(View.VISIBLE);
                    break;
                case Constants.HEART_BUTTON:
                    mHeartImageButton.setVisibility(View.VISIBLE);
                    mTrashImageButton.setVisibility(View.INVISIBLE);
                    break;
                default:
                    mHeartImageButton.setVisibility(View.INVISIBLE);
                    mTrashImageButton.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            // Buttons are matched by id, and anything else, which is the row itself, counts as an
            // item click.
            switch (view.getId()) {
                case R.id.addToCartImageButton:
                    if (mListener != null) {
                        mListener.onAddItemToCart(view, getAdapterPosition());
                    }
                    break;
                case R.id.trashImageButton:
                    if (mListener != null) {
                        mListener.onRemoveItem(view, getAdapterPosition());
                    }
                    break;
                case R.id.heartImageButton:
                    if (mListener != null) {
                        // A selected heart means the item is already wishlisted, so the tap asks
                        // for removal (false); an unselected one asks to add (true).
                        if (view.isSelected()) {
                            mListener.onItemToWishList(view, getAdapterPosition(), false);
                        } else {
                            mListener.onItemToWishList(view, getAdapterPosition(), true);
                        }
                    }
                    break;
                default:
                    if (mListener != null) {
                        mListener.onClickItem(view, getAdapterPosition());
                    }
                    break;
            }
        }
    }

    public BaseItemListAdapter() {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_item_cover, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setItem(getItem(position));
    }

    /**
     * No refresh is triggered, so rows already on screen keep their old buttons until they are
     * rebound.
     */
    public void setRightButton(int type) {
        mRightButton = type;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * The base version returns null, and setItem dereferences the result at once, so a concrete
     * adapter must override this.
     */
    public Item getItem(int position) {
        return null;
    }
}
