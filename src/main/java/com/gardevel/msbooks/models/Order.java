/*
 * Holds one order's id, code, date, customer text and status as given to the constructor. Four of
 * them have getters; the id has none and travels only through the Parcel. CREATOR rebuilds an
 * Order from what writeToParcel wrote.
 */
package com.gardevel.msbooks.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the user's order list, passed to the order detail as a Parcelable.
 */
public class Order implements Parcelable {

    private int mId;
    private String mCode;
    private String mDate;
    private String mCustomerDesc;
    private String mOrderStatus;

    public Order(int id, String code, String date, String customerDesc, String orderStatus) {
        mId = id;
        mCode = code;
        mDate = date;
        mCustomerDesc = customerDesc;
        mOrderStatus = orderStatus;
    }

    public String getmCode() {
        return mCode;
    }

    public String getmDate() {
        return mDate;
    }

    public String getmCustomerDesc() {
        return mCustomerDesc;
    }

    public String getmOrderStatus() {
        return mOrderStatus;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order is the read order in the Parcel constructor; changing one means
        // changing both.
        parcel.writeInt(mId);
        parcel.writeString(mCode);
        parcel.writeString(mDate);
        parcel.writeString(mCustomerDesc);
        parcel.writeString(mOrderStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private Order(Parcel parcel) {
        // Java evaluates these arguments left to right, so the four strings come back in their
        // written order: code, date, customer text, status.
        this(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {

        @Override
        public Order createFromParcel(Parcel parcel) {
            return new Order(parcel);
        }

        @Override
        public Order[] newArray(int i) {
            return new Order[i];
        }
    };
}
