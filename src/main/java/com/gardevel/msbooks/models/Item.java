/*
 * Holds one catalogue item, created empty, parsed from a JSON object, or rebuilt from an Android
 * Parcel. The JSON constructor reads a fixed set of keys, turns each "attributes" entry into a
 * name-to-value pair and builds every "related_items" entry as a nested Item through the same
 * constructor. writeToParcel and the private Parcel constructor move the same fields in the same
 * order, and related items are parcelled recursively as Items. Getters hand back the stored table
 * and list themselves, so callers share them with the item.
 */
package com.gardevel.msbooks.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item implements Parcelable {

    private int mId;
    private String mDescription;
    private String mSpecifications;
    private double mPrice;
    private String mSkuCode;
    private String mUnit;
    private String mCategory;
    private String mSubCategory;
    private String mImageUrl;
    private String mThumbnailImageUrl;
    private String mGrade;
    private String mAuthor;
    private String mBinding;
    private String mYear;
    private String mSize;
    private String mSheets;
    private String mSyllabus;
    private String mType;
    private String mBookPreviewPdfUrl;
    /**
     * Holds only Item objects in the code shown: the JSON constructor adds Items and the Parcel
     * constructor reads them back with Item's class loader.
     */
    private ArrayList mRelatedItems;
    /**
     * Filled by the JSON constructor and carried through a Parcel. Each entry maps an attribute
     * name to its value.
     */
    private Hashtable<String, String> mAttributes = new Hashtable<>();

    /**
     * Returns the table itself, not a copy, so a caller's changes show in this item and in what
     * writeToParcel writes afterwards.
     */
    public Hashtable<String, String> getAttributes() {
        return mAttributes;
    }

    /**
     * Every string starts as "", id and price as zero and the related list empty; the attributes
     * table comes from its field initializer. Unlike after the JSON constructor, no string field
     * is null here.
     */
    public Item() {
        mId = 0;
        mDescription = "";
        mSpecifications = "";
        mPrice = 0.00;
        mSkuCode = "";
        mUnit = "";
        mCategory = "";
        mSubCategory = "";
        mImageUrl = "";
        mThumbnailImageUrl = "";
        mGrade = "";
        mAuthor = "";
        mBinding = "";
        mYear = "";
        mSize = "";
        mSheets = "";
        mSyllabus = "";
        mType = "";
        mBookPreviewPdfUrl = "";
        mRelatedItems = new ArrayList();
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field read out of place shifts every
     * later value.
     */
    private Item(Parcel parcel) {
        mId = parcel.readInt();
        mDescription = parcel.readString();
        mSpecifications = parcel.readString();
        mPrice = parcel.readDouble();
        mSkuCode = parcel.readString();
        mUnit = parcel.readString();
        mCategory = parcel.readString();
        mSubCategory = parcel.readString();
        mImageUrl = parcel.readString();
        mThumbnailImageUrl = parcel.readString();
        mGrade = parcel.readString();
        mAuthor = parcel.readString();
        mBinding = parcel.readString();
        mYear = parcel.readString();
        mSize = parcel.readString();
        mSheets = parcel.readString();
        mSyllabus = parcel.readString();
        mType = parcel.readString();
        mBookPreviewPdfUrl = parcel.readString();
        // Fills the table already made by the field initializer; String's class loader is enough
        // since keys and values are strings.
        parcel.readMap(mAttributes, String.class.getClassLoader());
        // writeList stores each related Item with its class name, so Item's class loader is needed
        // to find Item.CREATOR for each element.
        mRelatedItems = parcel.readArrayList(Item.class.getClassLoader());
    }

    /**
     * Missing keys take defaults: optInt gives 0, optString gives "", and a missing or non-numeric
     * "dblSalePrice" gives 0.00. Grade, author, binding, year, size, sheets, syllabus and type are
     * not read and stay null. JSONException escapes only when an entry of "attributes" or
     * "related_items" is not a JSON object.
     */
    public Item(JSONObject jsonObject) throws JSONException {
        mId = jsonObject.optInt("intID");
        mDescription = jsonObject.optString("strDesc");
        mSpecifications = jsonObject.optString("strSpecifications");
        mPrice = jsonObject.optDouble("dblSalePrice", 0.00);
        mSkuCode = jsonObject.optString("strCode");
        mUnit = jsonObject.optString("strUOM");
        mCategory = jsonObject.optString("strItemCategory");
        mSubCategory = jsonObject.optString("strItemSubCategory");
        mImageUrl = jsonObject.optString("strImage");
        mThumbnailImageUrl = jsonObject.optString("strImageThumbnail");
        mBookPreviewPdfUrl = jsonObject.optString("strAttachmentURL");

        // Each entry's "strDesc" becomes the key and Hashtable.put replaces an earlier value, so
        // entries "Pages"/"96" then "Pages"/"120" leave "Pages" mapped to "120". A missing or
        // non-array key adds nothing.
        JSONArray attributeItems = jsonObject.optJSONArray("attributes");
        if (attributeItems != null) {
            for (int i = 0; i < attributeItems.length(); i++) {
                JSONObject attributeItem = attributeItems.getJSONObject(i);
                mAttributes.put(attributeItem.optString("strDesc"), attributeItem.optString("strAttributeValue"));
            }
        }


        // Each related object goes through this same constructor, so its own "related_items" are
        // parsed too, as deep as the JSON nests.
        mRelatedItems = new ArrayList();
        JSONArray relatedItems = jsonObject.optJSONArray("related_items");
        if (relatedItems != null) {
            for (int i = 0; i < relatedItems.length(); i++) {
                JSONObject relatedItem = relatedItems.getJSONObject(i);
                mRelatedItems.add(new Item(relatedItem));
            }
        }
    }

    /**
     * Returns the stored list itself; it is empty, not null, when built empty or from JSON without
     * related items.
     */
    public ArrayList<Item> getRelatedItems() {
        return mRelatedItems;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setSpecifications(String specifications) {
        mSpecifications = specifications;
    }

    public String getSpecifications() {
        return mSpecifications;
    }

    public void setPrice(double price) {
        mPrice = price;
    }

    public double getPrice() {
        return mPrice;
    }

    /**
     * The SKU code has no setter; it comes only from JSON, a Parcel or the empty constructor's "".
     */
    public String getSKUCode() {
        return mSkuCode;
    }

    public void setUnit(String unit) {
        mUnit = unit;
    }

    public String getUnit() {
        return mUnit;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setSubCategory(String subCategory) {
        mSubCategory = subCategory;
    }

    public String getSubCategory() {
        return mSubCategory;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        mThumbnailImageUrl = thumbnailImageUrl;
    }

    public String getThumbnailImageUrl() {
        return mThumbnailImageUrl;
    }

    public void setGrade(String grade) {
        mGrade = grade;
    }

    public String getGrade() {
        return mGrade;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setBinding(String binding) {
        mBinding = binding;
    }

    public String getBinding() {
        return mBinding;
    }

    public void setYear(String year) {
        mYear = year;
    }

    public String getYear() {
        return mYear;
    }

    public void setSize(String size) {
        mSize = size;
    }

    public String getSize() {
        return mSize;
    }

    public void setSheets(String sheets) {
        mSheets = sheets;
    }

    public String getSheets() {
        return mSheets;
    }

    public void setSyllabus(String syllabus) {
        mSyllabus = syllabus;
    }

    public String getSyllabus() {
        return mSyllabus;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    /**
     * Like the SKU code, set only through the constructors; filled from "strAttachmentURL" in
     * JSON.
     */
    public String getBookPreviewPdfUrl() {
        return mBookPreviewPdfUrl;
    }

    /**
     * Writes in the order the Parcel constructor reads and ignores the flags argument. writeString
     * accepts the null strings left by the JSON constructor, and writeList parcels each related
     * Item by calling its own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mId);
        parcel.writeString(mDescription);
        parcel.writeString(mSpecifications);
        parcel.writeDouble(mPrice);
        parcel.writeString(mSkuCode);
        parcel.writeString(mUnit);
        parcel.writeString(mCategory);
        parcel.writeString(mSubCategory);
        parcel.writeString(mImageUrl);
        parcel.writeString(mThumbnailImageUrl);
        parcel.writeString(mGrade);
        parcel.writeString(mAuthor);
        parcel.writeString(mBinding);
        parcel.writeString(mYear);
        parcel.writeString(mSize);
        parcel.writeString(mSheets);
        parcel.writeString(mSyllabus);
        parcel.writeString(mType);
        parcel.writeString(mBookPreviewPdfUrl);
        parcel.writeMap(mAttributes);
        parcel.writeList(mRelatedItems);
    }

    /**
     * Zero: nothing parcelled here holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild Items from a Parcel, including the nested
     * related items, and to make typed arrays.
     */
    public static final Creator<Item> CREATOR = new Creator<Item>() {

        @Override
        public Item createFromParcel(Parcel parcel) {
            return new Item(parcel);
        }

        @Override
        public Item[] newArray(int i) {
            return new Item[i];
        }
    };
}
