/*
 * Lists payment methods as one section of a sectioned RecyclerView, where each row is a single
 * text label holding the method's description. The constructor passes the header and text-only row
 * layouts to the superclass. Each bind casts the holder created by getItemViewHolder and fills it
 * from the list entry at that position.
 */
package com.gardevel.msbooks.sections;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.PaymentMethod;

import java.util.List;

public class PaymentMethodSection extends OrderInfoSection {
    private class PaymentMethodViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextLabel;

        private PaymentMethodViewHolder(View itemView) {
            super(itemView);

            // The row view must contain a view with id textLabel; otherwise mTextLabel is null and
            // setText fails on bind.
            mTextLabel = itemView.findViewById(R.id.textLabel);
        }

        public void setPaymentMethod(PaymentMethod paymentMethod) {
            mTextLabel.setText(paymentMethod.getDescription());
        }
    }

    private List<PaymentMethod> mList;

    public PaymentMethodSection(String title, List<PaymentMethod> list) {
        super(title, R.layout.item_section_header, R.layout.item_style_text_only);
        mList = list;
    }

    @Override
    public int getContentItemsTotal() {
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new PaymentMethodViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        PaymentMethodViewHolder viewHolder = (PaymentMethodViewHolder) holder;
        viewHolder.setPaymentMethod(mList.get(position));
    }
}
