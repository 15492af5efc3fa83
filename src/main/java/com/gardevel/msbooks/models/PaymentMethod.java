/*
 * Pairs an integer id with a description, both fixed by the constructor since there are no
 * setters, and passes them through a Parcel.
 */
package com.gardevel.msbooks.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentMethod implements Parcelable {

    private int mId;
    private String mDescription;

    public PaymentMethod(int id, String description) {
        mId = id;
        mDescription = description;
    }

    public int getId() {
        return mId;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Id first, then description; the private Parcel constructor reads back in this same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mId);
        parcel.writeString(mDescription);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private PaymentMethod(Parcel parcel) {
        mId = parcel.readInt();
        mDescription = parcel.readString();
    }

    /**
     * Looked up by Android under this name to recreate instances from a Parcel and build arrays.
     */
    public static final Creator<PaymentMethod> CREATOR = new Creator<PaymentMethod>() {

        @Override
        public PaymentMethod createFromParcel(Parcel parcel) {
            return new PaymentMethod(parcel);
        }

        @Override
        public PaymentMethod[] newArray(int i) {
            return new PaymentMethod[i];
        }
    };
}
