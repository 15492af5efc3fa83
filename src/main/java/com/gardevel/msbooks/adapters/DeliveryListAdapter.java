/*
 * Provides a RecyclerView adapter that lists deliveries with order code, date, customer name and
 * shipment address. One status mark is drawn on every row. The status is set for the whole adapter
 * by setDeliveryType, not read from each Delivery. Taps on a row report its adapter position to an
 * optional DeliveryClickListener, and getDelivery maps the position back to the record.
 */
package com.gardevel.msbooks.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.Delivery;

import java.util.ArrayList;

public class DeliveryListAdapter extends RecyclerView.Adapter<DeliveryListAdapter.ViewHolder> {
    /**
     * These status codes select the row mark; canceled and rejected share the same rejected image.
     */
    public static final int DELIVERY_STATUS_NEW = 1;
    public static final int DELIVERY_STATUS_DELIVERED = 2;
    public static final int DELIVERY_STATUS_CANCELED = 3;
    public static final int DELIVERY_STATUS_REJECTED = 4;

    private DeliveryClickListener mListener;
    private ArrayList<Delivery> mDeliveries = new ArrayList<Delivery>();
    /**
     * A single status applies to every row, so a list mixing statuses still shows one mark for
     * all.
     */
    private int mDeleveryType = DELIVERY_STATUS_NEW;

    public interface DeliveryClickListener {
        void onClickDelivery(View view, int position);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mOrderLabel;
        private TextView mOrderDate;
        private TextView mCustomerName;
        private TextView mCustomerAddress;
        private ImageView mDeliveryStatus;

        public ViewHolder(View view) {
            super(view);
            mOrderLabel = (TextView) view.findViewById(R.id.orderIdLabel);
            mOrderDate = (TextView) view.findViewById(R.id.dateLabel);
            mCustomerName = (TextView) view.findViewById(R.id.customerLabel);
            mCustomerAddress = (TextView) view.findViewById(R.id.customerAddress);
            mDeliveryStatus = (ImageView) view.findViewById(R.id.deliveryStatusImage);

            view.setOnClickListener(this);
        }

        private void setDelivery(Delivery delivery) {
            this.mOrderLabel.setText("Order ID: " + delivery.salesOrderCode);
            this.mOrderDate.setText(delivery.deliveryDate);
            this.mCustomerName.setText(delivery.customerName);
            this.mCustomerAddress.setText(delivery.shipmentAddress);

            // A status outside the four constants sets no image, so a recycled view keeps whatever
            // mark it showed before.
            switch (mDeleveryType) {
                case DELIVERY_STATUS_NEW:
                    mDeliveryStatus.setImageResource(R.drawable.new_mark_image);
                    break;
                case DELIVERY_STATUS_DELIVERED:
                    mDeliveryStatus.setImageResource(R.drawable.delivered_mark_image);
                    break;
                case DELIVERY_STATUS_CANCELED:
                case DELIVERY_STATUS_REJECTED:
                    mDeliveryStatus.setImageResource(R.drawable.rejected_mark_image);
                    break;
            }

        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onClickDelivery(view, getAdapterPosition());
            }
        }
    }

    public DeliveryListAdapter() {
    }

    /**
     * This does not refresh the list, so call it before setDeliveries, whose notify then draws the
     * rows with the new mark.
     */
    public void setDeliveryType(int type) {
        this.mDeleveryType = type;
    }

    public void setDeliveries(ArrayList<Delivery> deliveries) {
        // The list is held by reference, not copied.
        this.mDeliveries = deliveries;
        this.notifyDataSetChanged();
    }

    public Delivery getDelivery(int position) {
        return this.mDeliveries.get(position);
    }

    public void setDeliveryClickListener(DeliveryClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setDelivery(this.mDeliveries.get(position));
    }

    @Override
    public int getItemCount() {
        return this.mDeliveries.size();
    }
}
