/*
 * Describes a category tile: an id, a description, a drawable resource id, an optional image path
 * and child-category flag, and a navigation identifier. It passes between components as a
 * Parcelable. writeToParcel and the private Parcel constructor must write and read the six fields
 * in the same order.
 */
package com.gardevel.msbooks.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Category implements Parcelable {
	private int mId;
	private String mDescription;
	private int mImageResourceId;
	private String mImagePath;
	private String hasChildCategory;
	public int navigationResourceIdentifier;
	/**
	 * Leaves mImagePath and hasChildCategory null.
	 */
	public Category(int id, String description, int imageResourceId, int navigationResourceIdentifier) {
		mId = id;
		mDescription = description;
		mImageResourceId = imageResourceId;
		this.navigationResourceIdentifier = navigationResourceIdentifier;
	}
	
	public Category(int id, String description, int imageResourceId, String imagePath, String hasChildCategory, int navigationResourceIdentifier) {
		mId = id;
		mDescription = description;
		mImageResourceId = imageResourceId;
		mImagePath = imagePath;
		this.hasChildCategory = hasChildCategory;
		this.navigationResourceIdentifier = navigationResourceIdentifier;
	}
	
	public int getId() {
		return mId;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public int getImageResourceId() {
		return mImageResourceId;
	}
	
	public String getHasChildCategory() {
		return hasChildCategory;
	}
	
	public String getmImagePath() {
		return mImagePath;
	}

	public void setmImagePath(String mImagePath) {
		this.mImagePath = mImagePath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mDescription);
		dest.writeInt(mImageResourceId);
		dest.writeString(mImagePath);
		dest.writeString(hasChildCategory);
		dest.writeInt(navigationResourceIdentifier);
	}
	
	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {

		@Override
		public Category createFromParcel(Parcel source) {
			return new Category(source);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
	
	/**
	 * Reads back exactly the sequence writeToParcel writes: int, string, int, string, string, int.
	 */
	private Category(Parcel source) {
		mId = source.readInt();
		mDescription = source.readString();
		mImageResourceId = source.readInt();
		mImagePath = source.readString();
		hasChildCategory = source.readString();
		navigationResourceIdentifier = source.readInt();
	}
}
