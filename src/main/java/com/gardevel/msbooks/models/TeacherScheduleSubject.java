/*
 * Holds a subject's identifier and display name, taken from the intID and strDesc keys of a JSON
 * object, and makes it Parcelable. The identifier is written before the name, and the private
 * Parcel constructor must read them in that same order.
 */
package com.gardevel.msbooks.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherScheduleSubject implements Parcelable {
    public String identifier;
    public String name;

    public TeacherScheduleSubject(JSONObject jsonObject) {
        // If intID is missing, getString throws before the name is read, so both fields stay null;
        // a missing strDesc leaves only the name null.
        try {
            this.identifier = jsonObject.getString("intID");
            this.name = jsonObject.getString("strDesc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return this.name;
    }

    private TeacherScheduleSubject(Parcel in) {
        this.identifier = in.readString();
        this.name = in.readString();
    }

    public static final Creator<TeacherScheduleSubject> CREATOR = new Creator<TeacherScheduleSubject>() {
        @Override
        public TeacherScheduleSubject createFromParcel(Parcel in) {
            return new TeacherScheduleSubject(in);
        }

        @Override
        public TeacherScheduleSubject[] newArray(int size) {
            return new TeacherScheduleSubject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identifier);
        dest.writeString(this.name);
    }
}
