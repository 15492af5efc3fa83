/*
 * Holds nine string values describing one ordered item: code, description, category and
 * subcategory ids and names, quantity, price and remarks. Quantity and price are text too, so any
 * arithmetic needs parsing by the caller. Instances are built from given values or from a Parcel,
 * and every field has a getter and a setter whose names keep the "m" prefix.
 */
package com.gardevel.msbooks.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderItem implements Parcelable {

    private String mItemCode;
    private String mItemDesc;
    private String mCategoryID;
    private String mItemCategory;
    private String mSubCategoryID;
    private String mItemSubCategory;
    /**
     * Kept as text, like the price below; nothing in this class converts it to a number.
     */
    private String mItemQty;
    private String mItemPrice;
    private String mItemRemarks;

    /**
     * Public, unlike the Parcel constructors of the other models here, so an OrderItem can also be
     * built straight from a Parcel; it must read the nine strings in the order writeToParcel
     * writes them.
     */
    public OrderItem(Parcel parcel) {

        mItemCode = parcel.readString();
        mItemDesc = parcel.readString();
        mCategoryID = parcel.readString();
        mItemCategory = parcel.readString();
        mSubCategoryID = parcel.readString();
        mItemSubCategory = parcel.readString();
        mItemQty = parcel.readString();
        mItemPrice = parcel.readString();
        mItemRemarks = parcel.readString();
    }

    /**
     * Stores each argument as given, nulls included, with no parsing or checks; for example
     * quantity "2" and price "150.00" stay strings.
     */
    public OrderItem(String mItemCode, String mItemDesc, String mCategoryID, String mItemCategory, String mSubCategoryID, String mItemSubCategory, String mItemQty, String mItemPrice, String mItemRemarks) {
        this.mItemCode = mItemCode;
        this.mItemDesc = mItemDesc;
        this.mCategoryID = mCategoryID;
        this.mItemCategory = mItemCategory;
        this.mSubCategoryID = mSubCategoryID;
        this.mItemSubCategory = mItemSubCategory;
        this.mItemQty = mItemQty;
        this.mItemPrice = mItemPrice;
        this.mItemRemarks = mItemRemarks;
    }

    public String getmItemCode() {
        return mItemCode;
    }

    public void setmItemCode(String mItemCode) {
        this.mItemCode = mItemCode;
    }

    public String getmItemDesc() {
        return mItemDesc;
    }

    public void setmItemDesc(String mItemDesc) {
        this.mItemDesc = mItemDesc;
    }

    public String getmCategoryID() {
        return mCategoryID;
    }

    public void setmCategoryID(String mCategoryID) {
        this.mCategoryID = mCategoryID;
    }

    public String getmItemCategory() {
        return mItemCategory;
    }

    public void setmItemCategory(String mItemCategory) {
        this.mItemCategory = mItemCategory;
    }

    public String getmSubCategoryID() {
        return mSubCategoryID;
    }

    public void setmSubCategoryID(String mSubCategoryID) {
        this.mSubCategoryID = mSubCategoryID;
    }

    public String getmItemSubCategory() {
        return mItemSubCategory;
    }

    public void setmItemSubCategory(String mItemSubCategory) {
        this.mItemSubCategory = mItemSubCategory;
    }

    public String getmItemQty() {
        return mItemQty;
    }

    public void setmItemQty(String mItemQty) {
        this.mItemQty = mItemQty;
    }

    public String getmItemPrice() {
        return mItemPrice;
    }

    public void setmItemPrice(String mItemPrice) {
        this.mItemPrice = mItemPrice;
    }

    public String getmItemRemarks() {
        return mItemRemarks;
    }

    public void setmItemRemarks(String mItemRemarks) {
        this.mItemRemarks = mItemRemarks;
    }

    /**
     * Zero, since no file descriptors are parcelled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nine strings in the order the Parcel constructor reads them; the flags argument
     * is unused and null fields are written as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(mItemCode);
        parcel.writeString(mItemDesc);
        parcel.writeString(mCategoryID);
        parcel.writeString(mItemCategory);
        parcel.writeString(mSubCategoryID);
        parcel.writeString(mItemSubCategory);
        parcel.writeString(mItemQty);
        parcel.writeString(mItemPrice);
        parcel.writeString(mItemRemarks);
    }


    /**
     * Android reads this field by name when unparcelling an OrderItem or building an array of
     * them.
     */
    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {

        @Override
        public OrderItem createFromParcel(Parcel parcel) {
           return new OrderItem(parcel);
        }

        @Override
        public OrderItem[] newArray(int i) {
            return new OrderItem[i];
        }
    };
}
