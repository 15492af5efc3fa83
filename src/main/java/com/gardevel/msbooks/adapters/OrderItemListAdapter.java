/*
 * Binds a list of OrderItem rows into RecyclerView cells inflated from item_orderitem and reports
 * row taps by position. setOrderItem replaces the backing list and redraws every row.
 * onBindViewHolder hands each row's OrderItem to ViewHolder.setOrderItem, which writes the text
 * fields. The inner ViewHolder reads the adapter's listener at click time, so a listener set after
 * rows are shown still receives later taps.
 */
package com.gardevel.msbooks.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.OrderItem;

import java.util.ArrayList;

public class OrderItemListAdapter extends RecyclerView.Adapter<OrderItemListAdapter.ViewHolder> {


    /**
     * Starts empty, so getItemCount returns 0 before a list is supplied. setOrderItem keeps the
     * caller's list object itself, so later changes by the caller show only after another notify
     * call.
     */
    private ArrayList<OrderItem> mOrderItem = new ArrayList<>();

    public void setOrderItem( ArrayList<OrderItem> orderItems ) {
        this.mOrderItem = orderItems;
        notifyDataSetChanged();
    }

    public OrderItem getOrderItem( int index ) {
        return mOrderItem.get(index);
    }


    private OrderItemClickListener mListener;

    public interface OrderItemClickListener {
        void onClickOrderItem( final View view, final int index );
    }

    public void setOrderItemClickListener( final OrderItemClickListener listener ) {
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View itemView = inflater.inflate(R.layout.item_orderitem, parent, false);
        return new OrderItemListAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, int position ) {
        holder.setOrderItem(mOrderItem.get(position));
    }

    @Override
    public int getItemCount() {
        return mOrderItem.size();
    }

    /**
     * ViewHolder class
     */

    public class ViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {

        private TextView txtItemDesc;
        private TextView txtQty;
        private TextView txtUnitPrice;
        private TextView txtCategory;
        private TextView txtSubCategory;


        public ViewHolder( View itemView ) {
            super(itemView);
            this.txtItemDesc = (TextView) itemView.findViewById(R.id.txtItemDesc);
            this.txtCategory = (TextView) itemView.findViewById(R.id.txtCategory);
            this.txtSubCategory = (TextView) itemView.findViewById(R.id.txtSubCategory);
            this.txtQty = (TextView) itemView.findViewById(R.id.txtQty);
            this.txtUnitPrice = (TextView) itemView.findViewById(R.id.txtUnitPrice);
            itemView.setOnClickListener(this);
        }

        public void setOrderItem( final OrderItem orderItem ) {
            this.txtItemDesc.setText(orderItem.getmItemDesc());
            this.txtCategory.setText(orderItem.getmItemCategory());

            // Visibility is restored first because cells are reused. A holder that last showed a
            // custom past papers row has its sub-category hidden, and a normal row bound into it
            // would otherwise stay hidden.
            this.txtSubCategory.setVisibility(View.VISIBLE);
            this.txtSubCategory.setText(orderItem.getmItemSubCategory());
            this.txtQty.setText("Quantity: " + orderItem.getmItemQty());
            this.txtUnitPrice.setText("Price: " + orderItem.getmItemPrice() + "PKR");

            // Matches the description "Custom Past Papers" in any letter case and overwrites the
            // fields set above: remarks replace the category, the sub-category is hidden and the
            // quantity reads 1.
            if(orderItem.getmItemDesc().compareToIgnoreCase("Custom Past Papers") == 0)
            {
                this.txtCategory.setText(orderItem.getmItemRemarks());
                this.txtSubCategory.setVisibility(View.GONE);
                this.txtSubCategory.setText("");
                this.txtQty.setText("Quantity: 1");

                // Both values are strings parsed as integers, and a non-integer string throws
                // NumberFormatException during binding. Example: price "40" and quantity "3" show
                // "Price: 120PKR" beside "Quantity: 1".
                int price = Integer.parseInt(orderItem.getmItemPrice());
                int quantity = Integer.parseInt(orderItem.getmItemQty());


                this.txtUnitPrice.setText("Price: " + String.valueOf(price * quantity) + "PKR");
            }

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is being
            // removed, and that value is passed on unchanged.
            if ( mListener != null ) {
                mListener.onClickOrderItem(v, getAdapterPosition());
            }
        }
    }
}
