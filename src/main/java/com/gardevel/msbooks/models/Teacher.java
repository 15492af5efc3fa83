/*
 * Holds four public string fields read from a JSON object, where each key is required, and carries
 * them through a Parcel. writeToParcel and the private Parcel constructor handle the fields in one
 * order.
 */
package com.gardevel.msbooks.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Teacher implements Parcelable {

    public String teacherId;
    public String teacherLoginUserID;
    public String teacherName;
    public String teacherImagePath;

    /**
     * getString throws on the first missing key. The error is printed and passed on to the
     * caller, which skips the teacher.
     */
    public Teacher(JSONObject jsonObject) throws JSONException {
        try {
            // getString turns a numeric value into text, so an "intID" of 7 is stored as "7".
            teacherId = jsonObject.getString("intID");
            teacherLoginUserID = jsonObject.getString("intLoginUserID");
            teacherName = jsonObject.getString("strDesc");
            teacherImagePath = jsonObject.getString("strPicture");
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes id, login id, name and image path in the order the private Parcel constructor
        // reads them.
        parcel.writeString(teacherId);
        parcel.writeString(teacherLoginUserID);
        parcel.writeString(teacherName);
        parcel.writeString(teacherImagePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private Teacher(Parcel parcel) {
        teacherId = parcel.readString();
        teacherLoginUserID = parcel.readString();
        teacherName = parcel.readString();
        teacherImagePath = parcel.readString();
    }

    /**
     * Android uses this field by name to unparcel Teachers and create arrays of them.
     */
    public static final Parcelable.Creator<Teacher> CREATOR = new Creator<Teacher>() {

        @Override
        public Teacher createFromParcel(Parcel parcel) {
            return new Teacher(parcel);
        }

        @Override
        public Teacher[] newArray(int i) {
            return new Teacher[i];
        }
    };
}
