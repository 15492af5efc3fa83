/*
 * Binds a read-only list of a student's appointments, one row each, showing the teacher, class and
 * subject, two dates, the time range, the address and the status with an icon. The caller supplies
 * the whole list through setStudentAppointments, and rows have no click handling.
 */
package com.gardevel.msbooks.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.StudentAppointment;
import com.gardevel.msbooks.models.TeacherAppointment;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;

public class StudentAppointmentsListAdapter extends RecyclerView.Adapter<StudentAppointmentsListAdapter.ViewHolder> {

    //Local variables
    private ArrayList<StudentAppointment> mStudentAppointments = new ArrayList<StudentAppointment>();

    /**
     * Stores the caller's list object rather than a copy, then redraws every row.
     */
    public void setStudentAppointments(ArrayList<StudentAppointment> studentAppointments) {
        mStudentAppointments = studentAppointments;
        notifyDataSetChanged();
    }

    /**
     * Returns the StudentAppointment typed as TeacherAppointment, which compiles only because
     * StudentAppointment is assignable to that type.
     */
    public TeacherAppointment getTeacherAppointment(int index) {
        return mStudentAppointments.get(index);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_student_appointment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setStudentAppointment(mStudentAppointments.get(position));
    }

    @Override
    public int getItemCount() {
        return mStudentAppointments.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        //region UI components declaration
        private TextView teacherNameTextView;
        private ImageView statusImageView;

        private TextView classAndSubjectTextView;
        private TextView appointmentDateTextView;
        private TextView scheduleDayTextView;
        private TextView appointmentTimeTextView;
        private TextView appointmentAddressTextView;
        private TextView appointmentStatusTextView;
        //endregion

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            //region UI components assignment
            teacherNameTextView = itemView.findViewById(R.id.teacherNameTextView);
            statusImageView = itemView.findViewById(R.id.statusImageView);
            classAndSubjectTextView = itemView.findViewById(R.id.classAndSubjectTextView);
            appointmentDateTextView = itemView.findViewById(R.id.appointmentDateTextView);
            scheduleDayTextView = itemView.findViewById(R.id.scheduleDayTextView);
            appointmentTimeTextView = itemView.findViewById(R.id.appointmentTimeTextView);
            appointmentAddressTextView = itemView.findViewById(R.id.appointmentAddressTextView);
            appointmentStatusTextView = itemView.findViewById(R.id.appointmentStatusTextView);
            //endregion
        }

        public void setStudentAppointment(StudentAppointment studentAppointment) {
            teacherNameTextView.setText(studentAppointment.teacherDesc);
            // Joins class and subject with " - ", so classID "7" and subjectID "MATH" show as "7 -
            // MATH".
            classAndSubjectTextView.setText(studentAppointment.classID + " - " + studentAppointment.subjectID);
            // A row shows two dates, the appointment date and the scheduled day, and both are
            // formatted by AppUtils.getDate.
            appointmentDateTextView.setText(AppUtils.getDate(studentAppointment.appointmentDate));
            scheduleDayTextView.setText(AppUtils.getDate(studentAppointment.scheduleDate));
            // Formats the scheduled range as two separate times joined with " - ".
            appointmentTimeTextView.setText(AppUtils.getTime(studentAppointment.scheduleTimeFrom) + " - " + AppUtils.getTime(studentAppointment.scheduleTimeTo));
            appointmentAddressTextView.setText(studentAppointment.teacherLocation);
            appointmentStatusTextView.setText(studentAppointment.status);

            // Picks the icon from statusID: "1" gives the tick, "5" the cross, and any other
            // value, including an empty string, the undelivered mark. Every branch sets an image,
            // so a recycled row never keeps the icon from its previous appointment. A null
            // statusID throws NullPointerException.
            if (studentAppointment.statusID.compareToIgnoreCase("1") == 0) {
                statusImageView.setImageResource(R.drawable.tick_circle_image);
            } else if (studentAppointment.statusID.compareToIgnoreCase("5") == 0){
                statusImageView.setImageResource(R.drawable.cross_circle_image);
            } else {
                statusImageView.setImageResource(R.drawable.undelivered_mark_image);
            }
        }
    }
}
