/*
 * Shows subcategory descriptions as tappable rows with optional case-insensitive search. A full
 * list and a filtered copy are kept, and mFilter decides which one the count, binding and
 * getSubcategory read. A tap reports the row's position in that visible list to the registered
 * listener.
 */
package com.gardevel.msbooks.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.Subcategory;

import java.util.ArrayList;

public class SubcategoryListAdapter extends RecyclerView.Adapter<SubcategoryListAdapter.ViewHolder>  {

    public interface SubcategoryClickListener {
        void onClickSubcategory(View view, int pos);
    }

    //Local variables
    private ArrayList<Subcategory> mSubcategories = new ArrayList<Subcategory>();
    private ArrayList<Subcategory> mFilteredItems = new ArrayList<Subcategory>();
    private SubcategoryClickListener mListener;
    private boolean mFilter;

    /**
     * Replacing the list also drops any active filter, so the new list is shown whole.
     */
    public void setSubcategories(ArrayList<Subcategory> subcategories) {
        mFilter = false;
        mFilteredItems.clear();
        mSubcategories = subcategories;
        notifyDataSetChanged();
    }

    /**
     * Turns a listener's position back into a subcategory; the position indexes the filtered list
     * while a filter is active.
     */
    public Subcategory getSubcategory(int pos) {
        if (mFilter)
            return mFilteredItems.get(pos);

        return mSubcategories.get(pos);
    }

    public void setSubcategoryClickListener(SubcategoryClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull  ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_style_default, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (mFilter)
            holder.setSubcategory(mFilteredItems.get(position));
        else
            holder.setSubcategory(mSubcategories.get(position));
    }

    @Override
    public int getItemCount() {
        if (mFilter)
            return mFilteredItems.size();

        return mSubcategories.size();
    }

    /**
     * Keeps subcategories whose lowercase description contains the lowercase filter, so "SCI"
     * matches "Science Books". An empty filter switches back to the full list, and a null filter
     * throws NullPointerException.
     */
    public void filter(String filter) {
        filter = filter.toLowerCase();

        mFilteredItems.clear();
        if (filter.length() == 0) {
            mFilter = false;
        } else {
            mFilter = true;
            for (Subcategory subcategory: mSubcategories) {
                String description = subcategory.getDescription().toLowerCase();

                if (description.contains(filter))
                    mFilteredItems.add(subcategory);
            }
        }

        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // References to the views of the widget
        private TextView mTitleLabel;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Obtain references of the subviews
            mTitleLabel = (TextView) itemView.findViewById(R.id.titleLabel);

            // Set OnClick listeners
            itemView.setOnClickListener(this);
        }

        public void setSubcategory(Subcategory subcategory) {
            mTitleLabel.setText(subcategory.getDescription());
        }

        @Override
        public void onClick(View view) {
            // Takes the position at tap time with getAdapterPosition, and fires no callback when
            // no listener is set.
            if (SubcategoryListAdapter.this.mListener != null)
                SubcategoryListAdapter.this.mListener.onClickSubcategory(view, getAdapterPosition());
        }
    }
}
