/*
 * Provides a RecyclerView adapter that lists category descriptions from a list replaced wholesale
 * by setCategories. A tap anywhere on a row reports its adapter position to an optional
 * CategoryClickListener. The caller can map that position back to a Category through getCategory.
 */
package com.gardevel.msbooks.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.Category;

import java.util.ArrayList;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {
    private CategoryClickListener mListener;
    private ArrayList<Category> mCategories = new ArrayList<Category>();

    public interface CategoryClickListener {
        void onClickCategory(View view, int position);
    }


    public void setCategories(ArrayList<Category> categories) {
        // The given list is kept as is, not copied, so later changes by the caller appear after
        // the next refresh. Passing null makes getItemCount throw.
        this.mCategories = categories;
        this.notifyDataSetChanged();
    }

    public Category getCategory(int position) {
        // Positions outside the list throw IndexOutOfBoundsException, including the -1 that
        // getAdapterPosition returns for a row no longer bound.
        return this.mCategories.get(position);
    }


    public void setCategoryClickListener(CategoryClickListener listener) {
        this.mListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTitleLabel;

        public ViewHolder(View view) {
            super(view);
            mTitleLabel = (TextView) view.findViewById(R.id.categoryTitle);

            // The whole row is the click target; the title has no listener of its own.
            view.setOnClickListener(this);
        }

        private void setCategory(Category category) {
            this.mTitleLabel.setText(category.getDescription());
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onClickCategory(view, getAdapterPosition());
            }
        }
    }


    public CategoryListAdapter() {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setCategory(this.mCategories.get(position));
    }

    @Override
    public int getItemCount() {
        return this.mCategories.size();
    }
}
