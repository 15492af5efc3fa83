/*
 * Holds a country id and name; toString returns the name for display in a spinner's ArrayAdapter,
 * and CREATOR rebuilds one from a Parcel.
 */
package com.gardevel.msbooks.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Id and name pair for the country spinners. The no-argument one is the blank first entry.
 */
public class Country implements Parcelable {

    private int mId;
    private String mName;

    public Country() {
        this(0, "");
    }

    public Country(int id, String name) {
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
     * True for the blank entry the no-argument constructor makes, whose id is 0.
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
        // The write order, id then name, must match what the Parcel constructor reads.
        parcel.writeInt(mId);
        parcel.writeString(mName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private Country(Parcel parcel) {
        // The int is read before the string, as writeToParcel wrote them.
        this(parcel.readInt(), parcel.readString());
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {

        @Override
        public Country createFromParcel(Parcel parcel) {
            return new Country(parcel);
        }

        @Override
        public Country[] newArray(int i) {
            return new Country[i];
        }
    };
}
