/*
 * Pairs an identifier with a display name, read from a JSON object's intID and strDesc keys, and
 * passes the pair between components as a Parcelable. Its private Parcel constructor reads the two
 * strings in the order writeToParcel writes them.
 */
package com.gardevel.msbooks.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherScheduleClass implements Parcelable {
    public String identifier;
    public String name;

    public TeacherScheduleClass(JSONObject jsonObject) {
        try {
            this.identifier = jsonObject.getString("intID");
            this.name = jsonObject.getString("strDesc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private TeacherScheduleClass(Parcel in) {
        this.identifier = in.readString();
        this.name = in.readString();
    }

    public static final Creator<TeacherScheduleClass> CREATOR = new Creator<TeacherScheduleClass>() {
        @Override
        public TeacherScheduleClass createFromParcel(Parcel in) {
            return new TeacherScheduleClass(in);
        }

        @Override
        public TeacherScheduleClass[] newArray(int size) {
            return new TeacherScheduleClass[size];
        }
    };

    @Override
    public String toString() {
        return this.name;
    }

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
