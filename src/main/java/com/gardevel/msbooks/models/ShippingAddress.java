/*
 * Holds a delivery address: contact person, street address, postal code, phone number, and City
 * and Country objects. It is built from one flat JSON object, where every missing key falls back
 * to 0 or "", or rebuilt from a Parcel, where City and Country travel as nested Parcelables.
 * writeToParcel and the private Parcel constructor handle the seven fields in one shared order.
 */
package com.gardevel.msbooks.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ShippingAddress implements Parcelable {

    private int mId;
    private String mContactPerson;
    private String mAddress;
    private String mPostalCode;
    private City mCity;
    private Country mCountry;
    private String mPhoneNumber;

    /**
     * Never throws: each key has a default, so an object without "intShipmentCityID" and
     * "strShipmentCity" still gets a City made from 0 and "".
     */
    public ShippingAddress(JSONObject jsonObject) {
        mId = jsonObject.optInt("intID", 0);
        mContactPerson = jsonObject.optString("strShipmentContactPerson", "");
        mAddress = jsonObject.optString("strShipmentAddress", "");
        mPostalCode = jsonObject.optString("strShipmentPostCode", "");
        // City and Country take their id and name from flat keys of this same object, not from
        // nested objects.
        mCity = new City(jsonObject.optInt("intShipmentCityID", 0), jsonObject.optString("strShipmentCity", ""));
        mCountry = new Country(jsonObject.optInt("intShipmentCountryID", 0), jsonObject.optString("strShipmentCountry", ""));
        mPhoneNumber = jsonObject.optString("strShipmentPhone", "");
    }

    public int getId() {
        return mId;
    }

    public void setContactPerson(String contactPerson) {
        mContactPerson = contactPerson;
    }

    public String getContactPerson() {
        return mContactPerson;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setPostalCode(String postalCode) {
        mPostalCode = postalCode;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public void setCity(City city) {
        mCity = city;
    }

    public City getCity() {
        return mCity;
    }

    public void setCountry(Country country) {
        mCountry = country;
    }

    public Country getCountry() {
        return mCountry;
    }

    /**
     * The contact number is the phone field, read from "strShipmentPhone".
     */
    public void setContactNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public String getContactNumber() {
        return mPhoneNumber;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mId);
        parcel.writeString(mContactPerson);
        parcel.writeString(mAddress);
        parcel.writeString(mPostalCode);
        // writeParcelable also records each object's class name, which is why the Parcel
        // constructor passes City's and Country's class loaders.
        parcel.writeParcelable(mCity, i);
        parcel.writeParcelable(mCountry, i);
        parcel.writeString(mPhoneNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the seven fields in the same order writeToParcel writes them.
     */
    private ShippingAddress(Parcel parcel) {
        mId = parcel.readInt();
        mContactPerson = parcel.readString();
        mAddress = parcel.readString();
        mPostalCode = parcel.readString();
        mCity = parcel.readParcelable(City.class.getClassLoader());
        mCountry = parcel.readParcelable(Country.class.getClassLoader());
        mPhoneNumber = parcel.readString();
    }

    public static final Creator<ShippingAddress> CREATOR = new Creator<ShippingAddress>() {

        @Override
        public ShippingAddress createFromParcel(Parcel parcel) {
            return new ShippingAddress(parcel);
        }

        @Override
        public ShippingAddress[] newArray(int i) {
            return new ShippingAddress[i];
        }
    };
}
