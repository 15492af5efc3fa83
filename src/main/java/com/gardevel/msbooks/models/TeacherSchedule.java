/*
 * Holds one teacher schedule record read from a JSON object with fixed keys, and passes it between
 * Android components as a Parcelable. The JSON constructor fills twelve string fields.
 * writeToParcel writes those fields in a set order, and CREATOR rebuilds an instance through the
 * private Parcel constructor, which reads them back in that same order. Identifiers, dates and
 * times are all kept as strings, exactly as getString returns them.
 */
package com.gardevel.msbooks.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherSchedule implements Parcelable {
    public String identifier;
    public String code;
    public String date;
    public String teacherId;
    public String teacherDescription;
    public String teacherLocation;
    public String scheduleDate;
    public String timeFrom;
    public String timeTo;
    public String classId;
    public String subjectId;
    public String status;

    public TeacherSchedule(JSONObject jsonObject) {
        // Keys are read one at a time in this order. getString throws when a key is absent, so the
        // catch logs it; that field and every later one stay null, while earlier ones keep their
        // values.
        try {
            this.identifier = jsonObject.getString("intID");
            this.code = jsonObject.getString("strCode");
            this.date = jsonObject.getString("dtDate");
            this.teacherId = jsonObject.getString("intTeacherID");
            this.teacherDescription = jsonObject.getString("strTeacherDesc");
            this.teacherLocation = jsonObject.getString("strTeacherLocation");
            this.scheduleDate = jsonObject.getString("dtScheduleDate");
            this.timeFrom = jsonObject.getString("dtScheduleTimeFrom");
            this.timeTo = jsonObject.getString("dtScheduleTimeTo");
            this.classId = jsonObject.getString("intClassID");
            this.subjectId = jsonObject.getString("intSubjectID");
            this.status = jsonObject.getString("strStatus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field in
     * one method but not the other shifts every later value into the wrong field.
     */
    private TeacherSchedule(Parcel in) {
        identifier = in.readString();
        code = in.readString();
        date = in.readString();
        teacherId = in.readString();
        teacherDescription = in.readString();
        teacherLocation = in.readString();
        scheduleDate = in.readString();
        timeFrom = in.readString();
        timeTo = in.readString();
        classId = in.readString();
        subjectId = in.readString();
        status = in.readString();
    }

    public static final Creator<TeacherSchedule> CREATOR = new Creator<TeacherSchedule>() {
        @Override
        public TeacherSchedule createFromParcel(Parcel in) {
            return new TeacherSchedule(in);
        }

        @Override
        public TeacherSchedule[] newArray(int size) {
            return new TeacherSchedule[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing with file descriptors is written, so the contents bitmask is zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identifier);
        dest.writeString(this.code);
        dest.writeString(this.date);
        dest.writeString(this.teacherId);
        dest.writeString(this.teacherDescription);
        dest.writeString(this.teacherLocation);
        dest.writeString(this.scheduleDate);
        dest.writeString(this.timeFrom);
        dest.writeString(this.timeTo);
        dest.writeString(this.classId);
        dest.writeString(this.subjectId);
        dest.writeString(this.status);
    }
}
