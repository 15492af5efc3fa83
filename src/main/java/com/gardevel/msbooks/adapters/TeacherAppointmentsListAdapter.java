/*
 * Lists a teacher's appointment requests and lets the teacher accept or reject the pending ones.
 * Each row shows the student, day, time range, class and subject, address, and either a status
 * label or the accept and reject buttons, chosen from statusID during binding. Button taps are
 * passed to an AppointmentClickListener with the row position. The adapter changes no appointment
 * itself, so a row changes only after the caller updates the data and calls
 * setTeacherAppointments.
 */
package com.gardevel.msbooks.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.models.TeacherAppointment;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;

public class TeacherAppointmentsListAdapter extends RecyclerView.Adapter<TeacherAppointmentsListAdapter.ViewHolder> {


    /**
     * Positions passed here index mTeacherAppointments and can be turned back into an appointment
     * with getTeacherAppointment.
     */
    public interface AppointmentClickListener {
        void onTeacherAppointmentClicked(View view, int pos);
        void onAcceptAppointment(View view, int pos);
        void onRejectAppointment(View view, int pos);
    }

    //Local properties
    private ArrayList<TeacherAppointment> mTeacherAppointments = new ArrayList<TeacherAppointment>();
    private AppointmentClickListener mListener;


    /**
     * Stores the caller's list itself, then rebinds every row.
     */
    public void setTeacherAppointments(ArrayList<TeacherAppointment> teacherAppointments) {
        this.mTeacherAppointments = teacherAppointments;
        notifyDataSetChanged();
    }

    public TeacherAppointment getTeacherAppointment(int index) {
        return mTeacherAppointments.get(index);
    }

    public void setAppointmentClickListener(AppointmentClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_teacher_appointment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setTeacherAppointment(mTeacherAppointments.get(position));
    }

    @Override
    public int getItemCount() {
        return mTeacherAppointments.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        //region UI components declaration
        private TextView txtStudentName;
        private TextView txtAppointmentDay;
        private TextView txtAppointmentTime;
        private TextView txtClassAndSubject;
        private TextView txtAppointmentAddress;
        private TextView txtAppointmentStatus;
        private Button btnRejectAppointment;
        private Button btnAcceptAppointment;
        private LinearLayout actionButtonsLayout;
        //endregion

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            //region UI components initialization
            txtStudentName = (TextView) itemView.findViewById(R.id.txtStudentName);
            txtAppointmentDay = (TextView) itemView.findViewById(R.id.txtAppointmentDay);
            txtAppointmentTime = (TextView) itemView.findViewById(R.id.txtAppointmentTime);
            txtClassAndSubject = (TextView) itemView.findViewById(R.id.txtClassAndSubject);
            txtAppointmentAddress = (TextView) itemView.findViewById(R.id.txtAppointmentAddress);
            txtAppointmentStatus = (TextView) itemView.findViewById(R.id.txtAppointmentStatus);
            btnRejectAppointment = (Button) itemView.findViewById(R.id.btnRejectAppointment);
            btnAcceptAppointment = (Button) itemView.findViewById(R.id.btnAcceptAppointment);
            actionButtonsLayout = (LinearLayout) itemView.findViewById(R.id.actionButtonsLayout);
            //endregion

            //region Event handlers binding
            btnRejectAppointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onRejectAppointment(v, getAdapterPosition());
                    }
                }
            });

            btnAcceptAppointment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAcceptAppointment(v, getAdapterPosition());
                    }
                }
            });
            //endregion
        }

        public void setTeacherAppointment(TeacherAppointment teacherAppointment) {
            txtStudentName.setText(teacherAppointment.student);
            txtAppointmentDay.setText(AppUtils.getDate(teacherAppointment.scheduleDate));
            // Shows the time as "from - to", with each end formatted by AppUtils.getTime.
            txtAppointmentTime.setText(AppUtils.getTime(teacherAppointment.scheduleTimeFrom) + " - " + AppUtils.getTime(teacherAppointment.scheduleTimeTo));
            txtClassAndSubject.setText(teacherAppointment.classID + " - " + teacherAppointment.subjectID);
            txtAppointmentAddress.setText(teacherAppointment.teacherLocation);

            // Handles three cases: "1" hides the buttons and shows a green APPROVED, "5" hides
            // them and shows a red REJECTED, and any other value shows the buttons and hides the
            // label. Every branch sets the button visibility and the label's text, colour and
            // visibility because holders are recycled; skipping one would leave a previous row's
            // state, such as visible buttons on an approved appointment. A null statusID throws
            // NullPointerException.
            if (teacherAppointment.statusID.equalsIgnoreCase("1")) { //approved
                actionButtonsLayout.setVisibility(View.GONE);

                txtAppointmentStatus.setText("APPROVED");
                txtAppointmentStatus.setTextColor(Color.GREEN);
                txtAppointmentStatus.setVisibility(View.VISIBLE);
            } else  if (teacherAppointment.statusID.equalsIgnoreCase("5")) { //rejected
                actionButtonsLayout.setVisibility(View.GONE);

                txtAppointmentStatus.setText("REJECTED");
                txtAppointmentStatus.setTextColor(Color.RED);
                txtAppointmentStatus.setVisibility(View.VISIBLE);
            } else {
                actionButtonsLayout.setVisibility(View.VISIBLE);

                // Sets the placeholder text and black colour even though the label is hidden, so
                // nothing from an earlier binding remains.
                txtAppointmentStatus.setText("---");
                txtAppointmentStatus.setTextColor(Color.BLACK);
                txtAppointmentStatus.setVisibility(View.GONE);
            }
        }
    }
}
