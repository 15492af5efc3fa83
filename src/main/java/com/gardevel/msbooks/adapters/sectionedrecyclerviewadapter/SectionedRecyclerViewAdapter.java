/*
 * Flattens the sections into one list in which each section takes its header row and then
 * getContentItemsTotal() rows. getItemViewType and onBindViewHolder both walk the sections in
 * order, subtracting each section's size until the position falls inside one. The view type
 * carries the section index and the row kind to onCreateViewHolder, which decodes it to pick the
 * layout and holder. Sizes are read from the sections on every call and never cached.
 */
package com.gardevel.msbooks.adapters.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.sections.OrderInfoSection;

import java.util.ArrayList;

/**
 * Lists its sections one after another, each as its header row and then its rows. The view type
 * 2 * i is section i's header and 2 * i + 1 its rows.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<OrderInfoSection> mSections = new ArrayList<>();

    public void addSection(OrderInfoSection section) {
        mSections.add(section);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (OrderInfoSection section : mSections) {
            // Sections of 0 and 3 rows give 1 + 4 = 5.
            count += 1 + section.getContentItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < mSections.size(); i++) {
            int size = 1 + mSections.get(i).getContentItemsTotal();
            if (position < size) {
                // With sections of 2 and 3 rows, position 4 drops the first section's 3 and leaves
                // 1 in section 1, giving type 2*1+1 = 3; position 3 leaves 0, the header, giving
                // type 2.
                return position == 0 ? 2 * i : 2 * i + 1;
            }
            position -= size;
        }
        // Reached only for a position at or past getItemCount(); the message shows what was left
        // after every section was subtracted.
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 3 decodes to section 3 / 2 = 1, and odd means an item row.
        OrderInfoSection section = mSections.get(viewType / 2);
        boolean header = viewType % 2 == 0;
        View view = LayoutInflater.from(parent.getContext()).inflate(
                header ? section.getHeaderResourceId() : section.getItemResourceId(), parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        for (OrderInfoSection section : mSections) {
            if (position == 0) {
                section.onBindHeaderViewHolder(holder);
                return;
            }
            // Positions 1 up to the row count are this section's rows, handed on counting from 0.
            if (position <= section.getContentItemsTotal()) {
                section.onBindItemViewHolder(holder, position - 1);
                return;
            }
            position -= 1 + section.getContentItemsTotal();
        }
    }
}
