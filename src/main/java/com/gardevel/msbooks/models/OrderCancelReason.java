/*
 * Holds an id and a description set once in the constructor, with no setters, and carries them
 * between Android components as a Parcelable.
 */
package com.gardevel.msbooks.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderCancelReason implements Parcelable {

    private int mId;
    private String mDescription;

    public OrderCancelReason(int id, String description) {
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
     * Writes the id, then the description; the private Parcel constructor must read them in this
     * order.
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

    private OrderCancelReason(Parcel parcel) {
        mId = parcel.readInt();
        mDescription = parcel.readString();
    }

    /**
     * Android uses this field to rebuild instances from a Parcel and to make typed arrays.
     */
    public static final Creator<OrderCancelReason> CREATOR = new Creator<OrderCancelReason>() {

        @Override
        public OrderCancelReason createFromParcel(Parcel parcel) {
            return new OrderCancelReason(parcel);
        }

        @Override
        public OrderCancelReason[] newArray(int i) {
            return new OrderCancelReason[i];
        }
    };
}
