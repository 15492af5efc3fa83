/*
 * Lists order cancellation reasons as single-choice rows. Each cell, from
 * item_order_cancel_reason, shows a description and an image that marks the chosen reason. The
 * adapter holds the selection but never changes it on a tap: a tap only reports the position to
 * the listener, which must call setSelectedOrderCancelReason for the mark to move. That call
 * rebinds every row, so the old mark clears and the new one appears.
 */
package com.gardevel.msbooks.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.OrderCancelReason;

import java.util.ArrayList;

public class OrderReasonAdapter extends RecyclerView.Adapter<OrderReasonAdapter.ViewHolder> {

    private ArrayList<OrderCancelReason> mOrderCancelReasons = new ArrayList<>();
    /**
     * Null means nothing is chosen and every row shows the unselected image. The value need not be
     * an element of the list, because rows are matched to it by getId() only.
     */
    private OrderCancelReason mSelectedOrderCancelReason = null;

    public void setOrderCancelReasons( ArrayList<OrderCancelReason> orderCancelReasons ) {
        this.mOrderCancelReasons = orderCancelReasons;
        notifyDataSetChanged();
    }

    public OrderCancelReason getOrderCancelReason( int index ) {
        return mOrderCancelReasons.get(index);
    }

    /**
     * Passing null clears the selection. A full notifyDataSetChanged is used because both the
     * previously marked row and the newly marked row need rebinding.
     */
    public void setSelectedOrderCancelReason( OrderCancelReason orderCancelReason ) {
        this.mSelectedOrderCancelReason = orderCancelReason;
        notifyDataSetChanged();
    }

    public OrderCancelReason getSelectedOrderCancelReason() {
        return mSelectedOrderCancelReason;
    }

    public interface OrderCancelReasonListActionListener {
        void onClickOrderCancelReason( final View view, final int index );
    }

    private OrderCancelReasonListActionListener mListener;

    public void setOrderCancelReasonListActionListener( final OrderCancelReasonListActionListener listener ) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mOrderCancelReasons.size();
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup viewGroup, int i ) {
        final Context context = viewGroup.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View itemView = inflater.inflate(R.layout.item_order_cancel_reason, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder( ViewHolder viewHolder, int i ) {
        viewHolder.setOrderCancelReason(mOrderCancelReasons.get(i));
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {

        private TextView mOrderCancelReasonLabel;
        private ImageView mRadioImageView;

        public ViewHolder( View view ) {
            super(view);
            this.mOrderCancelReasonLabel = (TextView) view.findViewById(R.id.OrderCancelReasonLabel);
            this.mRadioImageView = (ImageView) view.findViewById(R.id.radioImageView);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick( View view ) {
            if ( mListener != null ) {
                mListener.onClickOrderCancelReason(view, getAdapterPosition());
            }
        }

        public void setOrderCancelReason( final OrderCancelReason orderCancelReason ) {
            this.mOrderCancelReasonLabel.setText(orderCancelReason.getDescription());
            // Every branch sets an image, which a recycled cell needs so it does not keep the mark
            // of the row it showed before. Example: with a selection of id 3, only the row whose
            // reason id is 3 gets selected_order_reason.
            if ( mSelectedOrderCancelReason != null ) {
                if ( mSelectedOrderCancelReason.getId() == orderCancelReason.getId() ) {
                    this.mRadioImageView.setImageResource(R.drawable.selected_order_reason);
                }
                else {
                    this.mRadioImageView.setImageResource(R.drawable.unselected_order_reason);
                }
            }
            else {
                this.mRadioImageView.setImageResource(R.drawable.unselected_order_reason);
            }
        }
    }
}
