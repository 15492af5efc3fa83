/*
 * Holds one appointment record as sixteen public string fields: appointment, schedule, class,
 * subject, teacher, student and status values. The JSON constructor requires every key and keeps
 * ids, dates and times as the text getString returns, with no parsing. writeToParcel and the
 * private Parcel constructor list the fields in one order, and StudentAppointment reuses the JSON
 * constructor.
 */
package com.gardevel.msbooks.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherAppointment implements Parcelable {

    /**
     * All sixteen fields are public and have no accessors; callers read and change them directly.
     */
    public String appointmentID;
    public String appointmentDate;
    public String scheduleID;
    public String scheduleCode;
    public String scheduleDate;
    public String scheduleTimeFrom;
    public String scheduleTimeTo;
    public String classID;
    public String subjectID;
    public String teacherID;
    public String teacherDesc;
    public String teacherLocation;
    public String studentID;
    public String student;
    public String statusID;
    public String status;

    /**
     * Keys are read in order and the first missing one throws. The error is printed and passed on
     * to the caller, which skips the record.
     */
    public TeacherAppointment(JSONObject jsonObject) throws JSONException {
        try {
            // getString turns non-string values into text, so an "intAppointmentID" of 42 is
            // stored as "42". Fields assigned before a missing key are lost with the object, since
            // the constructor then throws.
            appointmentID = jsonObject.getString("intAppointmentID");
            appointmentDate = jsonObject.getString("dtAppointmentDate");
            scheduleID = jsonObject.getString("intScheduleID");
            scheduleCode = jsonObject.getString("strScheduleCode");
            scheduleDate = jsonObject.getString("dtScheduleDate");
            // Times are stored as sent, so comparing or formatting them is left to callers.
            scheduleTimeFrom = jsonObject.getString("dtScheduleTimeFrom");
            scheduleTimeTo = jsonObject.getString("dtScheduleTimeTo");
            classID = jsonObject.getString("intClassID");
            subjectID = jsonObject.getString("intSubjectID");
            teacherID = jsonObject.getString("intTeacherID");
            teacherDesc = jsonObject.getString("strTeacherDesc");
            teacherLocation = jsonObject.getString("strTeacherLocation");
            studentID = jsonObject.getString("intStudentID");
            student = jsonObject.getString("strStudent");
            statusID = jsonObject.getString("intStatusID");
            status = jsonObject.getString("strStatus");

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Null fields are written as null strings and read back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Field order here must match the private Parcel constructor exactly; swapping two writes
        // silently swaps those values on the other side.
        parcel.writeString(appointmentID);
        parcel.writeString(appointmentDate);
        parcel.writeString(scheduleID);
        parcel.writeString(scheduleCode);
        parcel.writeString(scheduleDate);
        parcel.writeString(scheduleTimeFrom);
        parcel.writeString(scheduleTimeTo);
        parcel.writeString(classID);
        parcel.writeString(subjectID);
        parcel.writeString(teacherID);
        parcel.writeString(teacherDesc);
        parcel.writeString(teacherLocation);
        parcel.writeString(studentID);
        parcel.writeString(student);
        parcel.writeString(statusID);
        parcel.writeString(status);
    }

    /**
     * Zero: the parcelled data has no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Private, so instances come back from a Parcel only through CREATOR; it reads the sixteen
     * strings in the order writeToParcel writes them.
     */
    private TeacherAppointment(Parcel parcel) {
        appointmentID = parcel.readString();
        appointmentDate = parcel.readString();
        scheduleID = parcel.readString();
        scheduleCode = parcel.readString();
        scheduleDate = parcel.readString();
        scheduleTimeFrom = parcel.readString();
        scheduleTimeTo = parcel.readString();
        classID = parcel.readString();
        subjectID = parcel.readString();
        teacherID = parcel.readString();
        teacherDesc = parcel.readString();
        teacherLocation = parcel.readString();
        studentID = parcel.readString();
        student = parcel.readString();
        statusID = parcel.readString();
        status = parcel.readString();
    }

    /**
     * Android finds this field by name to rebuild TeacherAppointment objects from a Parcel and to
     * make typed arrays.
     */
    public static final Parcelable.Creator<TeacherAppointment> CREATOR = new Creator<TeacherAppointment>() {

        @Override
        public TeacherAppointment createFromParcel(Parcel parcel) {
            return new TeacherAppointment(parcel);
        }

        @Override
        public TeacherAppointment[] newArray(int i) {
            return new TeacherAppointment[i];
        }
    };
}
