/*
 * A RecyclerView view holder that only wraps the item view it is given and adds no fields or
 * binding of its own.
 */
package com.gardevel.msbooks.adapters.sectionedrecyclerviewadapter.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
