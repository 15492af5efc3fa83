/*
 * Holds a city id and name; toString returns the name so a spinner's ArrayAdapter shows it, and
 * CREATOR rebuilds one from a Parcel.
 */
package com.gardevel.msbooks.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Id and name pair for the city spinners. The no-argument one is the blank first entry.
 */
public class City implements Parcelable {

    private int mId;
    private String mName;

    public City() {
        this(0, "");
    }

    public City(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Id 0 is what the no-argument constructor gives, so it marks the blank entry.
     */
    public boolean isEmpty() {
        return mId == 0;
    }

    @Override
    public String toString() {
        return mName;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written id then name, the order the Parcel constructor reads them back.
        parcel.writeInt(mId);
        parcel.writeString(mName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private City(Parcel parcel) {
        // Reads in write order: the int first, then the string.
        this(parcel.readInt(), parcel.readString());
    }

    public static final Creator<City> CREATOR = new Creator<City>() {

        @Override
        public City createFromParcel(Parcel parcel) {
            return new City(parcel);
        }

        @Override
        public City[] newArray(int i) {
            return new City[i];
        }
    };
}
