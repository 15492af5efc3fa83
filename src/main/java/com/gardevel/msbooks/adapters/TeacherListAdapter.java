/*
 * Shows teacher names in a plain list with optional case-insensitive name search, and rows are not
 * clickable here. A full list and a filtered copy are kept, and mFilter chooses which one the
 * count, binding and getTeacher read.
 */
package com.gardevel.msbooks.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.Teacher;

import java.util.ArrayList;

public class TeacherListAdapter extends RecyclerView.Adapter<TeacherListAdapter.ViewHolder> {

    //region Local variables declaration
    private ArrayList<Teacher> mTeachers = new ArrayList<Teacher>();
    private ArrayList<Teacher> mFilteredTeachers = new ArrayList<Teacher>();

    /**
     * Stays false until a non-empty filter is applied, so the full list is shown at first.
     */
    private boolean mFilter = false;
    //endregion

    public TeacherListAdapter() {
    }

    public void setTeachers(ArrayList<Teacher> teachers) {
        this.mTeachers = teachers;
        notifyDataSetChanged();
    }

    /**
     * The index counts into the visible list, whether filtered or not.
     */
    public Teacher getTeacher(int index) {
        if (mFilter) {
            return mFilteredTeachers.get(index);
        } else {
            return mTeachers.get(index);
        }
    }

    /**
     * Keeps teachers whose lowercase teacherName contains the lowercase filter; "AN" becomes "an"
     * and matches a name with "An" or "an" anywhere in it. An empty string shows every teacher
     * again, and the filtered copy is cleared first so old matches never remain. A null filter or
     * teacherName throws NullPointerException.
     */
    public void filter(String filter) {
        filter = filter.toLowerCase();

        mFilteredTeachers.clear();
        if (filter.length() == 0) {
            mFilter = false;
        } else {
            mFilter = true;
            for (Teacher teacher: mTeachers) {
                String desc = teacher.teacherName.toLowerCase();
                if (desc.contains(filter))
                    mFilteredTeachers.add(teacher);
            }
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_style_default, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (mFilter) {
            holder.setTeacher(mFilteredTeachers.get(position));
        } else {
            holder.setTeacher(mTeachers.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if (mFilter) {
            return mFilteredTeachers.size();
        } else {
            return mTeachers.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        // References to the views of the widget
        private TextView mTitleLabel;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Obtain references of the subviews
            mTitleLabel = (TextView) itemView.findViewById(R.id.titleLabel);
        }

        /**
         * Shows only the name, using the shared default row layout.
         */
        public void setTeacher(Teacher teacher) {
            mTitleLabel.setText(teacher.teacherName);
        }
    }

}
