/*
 * Presents payment methods as single-choice rows, each inflated from item_payment_method with a
 * label and a radio image. A tap only reports the row position to the listener. The selection
 * changes when the caller passes a PaymentMethod to setSelectedPaymentMethod, which rebinds all
 * rows so the radio images follow it. getSelectedPaymentMethod returns whatever was last set, or
 * null.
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
import com.gardevel.msbooks.models.PaymentMethod;

import java.util.ArrayList;

public class PaymentMethodListAdapter extends RecyclerView.Adapter<PaymentMethodListAdapter.ViewHolder> {


    private ArrayList<PaymentMethod> mPaymentMethods = new ArrayList<>();
    /**
     * Rows are matched to this by getId(), so it may be a different object than the list element.
     * Null leaves every radio unselected.
     */
    private PaymentMethod mSelectedPaymentMethod = null;

    /**
     * Keeps the given list rather than a copy. The current selection stays in place even if no row
     * in the new list has its id.
     */
    public void setPaymentMethods( ArrayList<PaymentMethod> paymentMethods ) {
        this.mPaymentMethods = paymentMethods;
        notifyDataSetChanged();
    }

    public PaymentMethod getPaymentMethod( int index ) {
        return mPaymentMethods.get(index);
    }

    public void setSelectedPaymentMethod( PaymentMethod paymentMethod ) {
        this.mSelectedPaymentMethod = paymentMethod;
        notifyDataSetChanged();
    }

    public PaymentMethod getSelectedPaymentMethod() {
        return mSelectedPaymentMethod;
    }

    public interface PaymentMethodListActionListener {
        void onClickPaymentMethod( final View view, final int index );
    }

    private PaymentMethodListActionListener mListener;

    public void setPaymentMethodListActionListener( final PaymentMethodListActionListener listener ) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mPaymentMethods.size();
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup viewGroup, int i ) {
        final Context context = viewGroup.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View itemView = inflater.inflate(R.layout.item_payment_method, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder( ViewHolder viewHolder, int i ) {
        viewHolder.setPaymentMethod(mPaymentMethods.get(i));
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {

        private TextView mPaymentMethodLabel;
        private ImageView mRadioImageView;

        public ViewHolder( View view ) {
            super(view);
            this.mPaymentMethodLabel = (TextView) view.findViewById(R.id.paymentMethodLabel);
            this.mRadioImageView = (ImageView) view.findViewById(R.id.radioImageView);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick( View view ) {
            if ( mListener != null ) {
                mListener.onClickPaymentMethod(view, getAdapterPosition());
            }
        }

        public void setPaymentMethod( final PaymentMethod paymentMethod ) {
            this.mPaymentMethodLabel.setText(paymentMethod.getDescription());
            // Each path assigns an image, so reused cells drop a previous row's selected radio.
            // Only the row with the same id as the selection gets radio_selected.
            if ( mSelectedPaymentMethod != null ) {
                if ( mSelectedPaymentMethod.getId() == paymentMethod.getId() ) {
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
    }
}
