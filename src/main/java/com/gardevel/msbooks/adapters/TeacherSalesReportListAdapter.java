/*
 * Shows a read-only sales report with one row per item, giving its code, number of sales,
 * commission total and description. The caller replaces the whole list through setTeacherSales,
 * which keeps the given list and redraws every row.
 */
package com.gardevel.msbooks.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.TeacherSale;

import java.util.ArrayList;

public class TeacherSalesReportListAdapter extends RecyclerView.Adapter <TeacherSalesReportListAdapter.ViewHolder> {

    private ArrayList<TeacherSale> mTeacherSales = new ArrayList<TeacherSale>();

    public void setTeacherSales(ArrayList<TeacherSale> teacherSales) {
        this.mTeacherSales = teacherSales;
        notifyDataSetChanged();
    }

    /**
     * Looks up a sale by row position; with no filtering, positions map straight onto the stored
     * list.
     */
    public TeacherSale getTeacherSale(int index) {
        return mTeacherSales.get(index);
    }


    @NonNull
    @Override
    public TeacherSalesReportListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_teacher_sale, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TeacherSalesReportListAdapter.ViewHolder holder, int position) {
        holder.setTeacherSale(mTeacherSales.get(position));
    }

    @Override
    public int getItemCount() {
        return mTeacherSales.size();
    }


    /**
     * Holds the four labels of one row. The field names differ from the layout ids; for example,
     * txtItemCode is bound to lblItemIdentifier.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        //region UI components declaration
        private TextView txtItemCode;
        private TextView txtNumberOfSales;
        private TextView txtSalesProfit;
        private TextView txtItemDescription;
        //endregion


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            //region UI components initialization
            txtItemCode = (TextView) itemView.findViewById(R.id.lblItemIdentifier);
            txtNumberOfSales = (TextView) itemView.findViewById(R.id.lblNumberOfSales);
            txtSalesProfit = (TextView) itemView.findViewById(R.id.lblSalesProfit);
            txtItemDescription = (TextView) itemView.findViewById(R.id.lblItemDescription);
            //endregion
        }

        /**
         * Copies the four sale fields to their labels without formatting. All four are set on
         * every bind, so a recycled row keeps nothing from its previous sale.
         */
        public void setTeacherSale(TeacherSale teacherSale) {
            txtItemCode.setText(teacherSale.itemCode);
            txtNumberOfSales.setText(teacherSale.consumedQuantity);
            txtSalesProfit.setText(teacherSale.totalComission);
            txtItemDescription.setText(teacherSale.itemDescription);
        }
    }


}
