/*
 * Shows teacher schedules in a RecyclerView using the same row layout as the student-facing list,
 * but it keeps the layout's own button label. The caller sets the data through setTeacherSchedules
 * and a listener through setScheduleClickListener, and onBindViewHolder fills each row from its
 * schedule. Both the button and the whole row report taps through one listener method with the
 * row's adapter position, which getTeacherSchedule turns back into a schedule.
 */
package com.gardevel.msbooks.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.TeacherSchedule;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;

public class TeacherSchedulesListAdapter extends RecyclerView.Adapter<TeacherSchedulesListAdapter.ViewHolder> {


    public interface ScheduleClickListener {
        void onTeacherScheduleClicked(View view, int position);
    }


    /**
     * Starts empty, so the list shows no rows until setTeacherSchedules stores the caller's list
     * by reference.
     */
    private ArrayList<TeacherSchedule> mTeacherSchedules = new ArrayList<>();

    /**
     * Later changes to the same list show only after another call here or a notify call, because
     * notifyDataSetChanged is what rebinds every row.
     */
    public void setTeacherSchedules(ArrayList<TeacherSchedule> mTeacherSchedules) {
        this.mTeacherSchedules = mTeacherSchedules;
        notifyDataSetChanged();
    }

    public TeacherSchedule getTeacherSchedule(int position) {
        return mTeacherSchedules.get(position);
    }

    /**
     * While this is null, taps on the button and the row do nothing.
     */
    private ScheduleClickListener mListener;

    public void setScheduleClickListener(ScheduleClickListener mListener) {
        this.mListener = mListener;
    }
    @NonNull
    @Override
    public TeacherSchedulesListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_schedules, parent, false);
        return new TeacherSchedulesListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TeacherSchedulesListAdapter.ViewHolder holder, int position) {
        holder.setTeacherSchedule(mTeacherSchedules.get(position));
    }

    @Override
    public int getItemCount() {
        return mTeacherSchedules.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtScheduleClassAndSubject;
        private TextView txtScheduleDay;
        private TextView txtScheduleTime;
        private TextView txtScheduleCity;
        private TextView txtScheduleAddress;
        private Button btnRescheduleOrCancel;

        public ViewHolder(@NonNull final View view) {
            super(view);

            txtScheduleClassAndSubject = view.findViewById(R.id.txtScheduleClassAndSubject);
            txtScheduleDay = view.findViewById(R.id.txtScheduleDay);
            txtScheduleTime = view.findViewById(R.id.txtScheduleTime);
            txtScheduleCity = view.findViewById(R.id.txtScheduleCity);
            txtScheduleAddress = view.findViewById(R.id.txtScheduleAddress);
            btnRescheduleOrCancel = view.findViewById(R.id.btnRescheduleOrCancel);

            // Taps on the button and on the row reach the same listener method; only the view
            // argument tells them apart.
            btnRescheduleOrCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null)
                        mListener.onTeacherScheduleClicked(view, getAdapterPosition());
                }
            });

            // Row taps go through this holder's onClick, while the button keeps its own handler
            // set above.
            view.setOnClickListener(this);
        }

        public void setTeacherSchedule(TeacherSchedule teacherSchedule) {

            txtScheduleClassAndSubject.setText(teacherSchedule.classId + " - " + teacherSchedule.subjectId);

            txtScheduleDay.setText(AppUtils.getDate(teacherSchedule.scheduleDate));

            // The start and end times are each passed through AppUtils.getTime and joined with " -
            // ".
            txtScheduleTime.setText(AppUtils.getTime(teacherSchedule.timeFrom) + " - " + AppUtils.getTime(teacherSchedule.timeTo));

            // No city value from the schedule is used, so every row shows this fixed text.
            txtScheduleCity.setText("---");

            txtScheduleAddress.setText(teacherSchedule.teacherLocation);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition may be NO_POSITION (-1) during removal or right after a data
            // change, and that value reaches the listener unchanged.
            if (mListener != null)
                mListener.onTeacherScheduleClicked(view, getAdapterPosition());
        }
    }
}
