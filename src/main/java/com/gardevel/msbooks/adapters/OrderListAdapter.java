/*
 * Shows a list of Order records in cells inflated from item_order_list, filling code, status,
 * customer and date text, and forwards taps with the row position. setOrder swaps in a new list
 * and refreshes every row. Callers map a tapped position back to an Order through getOrder. The
 * ViewHolder is an inner class, so its click handler reads the adapter's current listener.
 */
package com.gardevel.msbooks.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.Order;

import java.util.ArrayList;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ViewHolder> {
    /**
     * Empty until setOrder is called, so no rows show. setOrder stores the given list itself, so a
     * null list makes getItemCount throw.
     */
    private ArrayList<Order> mOrder = new ArrayList<>();

    public void setOrder(ArrayList<Order> order) {
        this.mOrder = order;
        notifyDataSetChanged();
    }

    /**
     * The index must lie in 0..size-1, or ArrayList throws IndexOutOfBoundsException.
     */
    public Order getOrder(int index) {
        return mOrder.get(index);
    }

    private OrderClickListener mListener;

    public interface OrderClickListener {
        void onClickOrder(final View view, final int index);
    }

    public void setOrderClickListener(final OrderClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View itemView = inflater.inflate(R.layout.item_order_list, parent, false);
        return new OrderListAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setOrder(mOrder.get(position));
    }

    @Override
    public int getItemCount() {
        return mOrder.size();
    }

    /**
     * ViewHolder class
     */

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtCode;
        private TextView txtOrderStatus;
        private TextView txtCustomerDesc;
        private TextView txtDate;

        public ViewHolder(View itemView) {
            super(itemView);
            this.txtCode = (TextView) itemView.findViewById(R.id.txtCode);
            this.txtOrderStatus = (TextView) itemView.findViewById(R.id.txtOrderStatus);
            this.txtCustomerDesc = (TextView) itemView.findViewById(R.id.txtCustomerDesc);
            this.txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            itemView.setOnClickListener(this);
        }

        /**
         * Every field is overwritten on each bind, so a recycled cell never keeps the previous
         * order's text.
         */
        public void setOrder(final Order order) {
            this.txtCode.setText( order.getmCode());
            this.txtOrderStatus.setText( order.getmOrderStatus());
            this.txtCustomerDesc.setText( order.getmCustomerDesc());
            this.txtDate.setText( order.getmDate());
        }

        @Override
        public void onClick(View v) {
            // Taps made before a listener is set are dropped. The position may be NO_POSITION (-1)
            // if the row is leaving the list, and getOrder(-1) would throw.
            if (mListener != null) {
                mListener.onClickOrder(v, getAdapterPosition());
            }
        }
    }
}
