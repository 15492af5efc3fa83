/*
 * Shows teacher schedules in a RecyclerView, with a "Request Appointment" button on each row. The
 * caller supplies the data through setTeacherSchedules and a listener through
 * setScheduleClickListener. onBindViewHolder passes each schedule to its ViewHolder, which fills
 * the row's text views. A button tap reports the row's adapter position, and the caller maps it
 * back to a schedule with getTeacherSchedule. Only the button handles taps, because the row itself
 * gets no click handler.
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

public class TeacherSchedulesForStudentListAdapter extends RecyclerView.Adapter<TeacherSchedulesForStudentListAdapter.ViewHolder> {


    public interface ScheduleClickListener {
        void onRequestTeacherAppointmentForScheduleClicked(View view, int position);
    }


    /**
     * Starts empty, so getItemCount returns 0 until data is set; setTeacherSchedules keeps the
     * caller's list by reference.
     */
    private ArrayList<TeacherSchedule> mTeacherSchedules = new ArrayList<>();

    /**
     * Because the list is not copied, later changes the caller makes to it show only after another
     * call here or a notify call; notifyDataSetChanged rebinds every row.
     */
    public void setTeacherSchedules(ArrayList<TeacherSchedule> mTeacherSchedules) {
        this.mTeacherSchedules = mTeacherSchedules;
        notifyDataSetChanged();
    }

    /**
     * Meant for the position handed to the listener; a value outside 0..size-1 makes ArrayList.get
     * throw IndexOutOfBoundsException.
     */
    public TeacherSchedule getTeacherSchedule(int position) {
        return mTeacherSchedules.get(position);
    }

    /**
     * Stays null until set, and taps are ignored while it is null.
     */
    private ScheduleClickListener mListener;

    public void setScheduleClickListener(ScheduleClickListener mListener) {
        this.mListener = mListener;
    }
    @NonNull
    @Override
    public TeacherSchedulesForStudentListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_schedules, parent, false);
        return new TeacherSchedulesForStudentListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TeacherSchedulesForStudentListAdapter.ViewHolder holder, int position) {
        holder.setTeacherSchedule(mTeacherSchedules.get(position));
    }

    @Override
    public int getItemCount() {
        return mTeacherSchedules.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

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

            // The label is set once per holder, and recycled holders keep it, so it need not be
            // reset in setTeacherSchedule.
            btnRescheduleOrCancel.setText("Request Appointment");
            btnRescheduleOrCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition may return NO_POSITION (-1) while the row is being
                    // removed or the data has just changed, and that value is passed on unchanged.
                    if (mListener != null)
                        mListener.onRequestTeacherAppointmentForScheduleClicked(view, getAdapterPosition());
                }
            });
        }

        public void setTeacherSchedule(TeacherSchedule teacherSchedule) {

            // For example, classId 5 and subjectId 12 show as "5 - 12".
            txtScheduleClassAndSubject.setText(teacherSchedule.classId + " - " + teacherSchedule.subjectId);

            txtScheduleDay.setText(AppUtils.getDate(teacherSchedule.scheduleDate));

            txtScheduleTime.setText(AppUtils.getTime(teacherSchedule.timeFrom) + " - " + AppUtils.getTime(teacherSchedule.timeTo));

            // No city value from the schedule is used, so every row shows the same placeholder.
            txtScheduleCity.setText("---");

            txtScheduleAddress.setText(teacherSchedule.teacherLocation);
        }

    }
}
