/*
 * Holds nine public string fields: item id, code and description, supplier, date, opening balance,
 * consumed quantity, commission and amount paid, read from a JSON object or rebuilt from a Parcel
 * in one fixed order. Unlike Teacher and TeacherAppointment, the JSON constructor handles a
 * missing key itself and does not throw.
 */
package com.gardevel.msbooks.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherSale implements Parcelable {

    public String identifier;
    public String itemCode;
    public String itemDescription;
    public String supplier;
    public String date;
    public String openingBalance;
    public String consumedQuantity;
    public String totalComission;
    public String amountPaid;

    /**
     * Reading stops at the first missing key: fields before it keep their values, the rest stay
     * null, and the object is still built. Without "dtDate", for example, identifier through
     * supplier are set and date through amountPaid are null.
     */
    public TeacherSale(JSONObject jsonObject) {
        try {
            identifier = jsonObject.getString("intItemID");
            itemCode = jsonObject.getString("strItemCode");
            itemDescription = jsonObject.getString("strItemDesc");
            supplier = jsonObject.getString("strSupplier");
            date = jsonObject.getString("dtDate");
            // Amounts and quantities are kept as text, e.g. a numeric 12.5 becomes "12.5", so
            // callers parse them before arithmetic.
            openingBalance = jsonObject.getString("dblOpeningBalance");
            consumedQuantity = jsonObject.getString("dblConsumedQty");
            totalComission = jsonObject.getString("dblTotalCommission");
            amountPaid = jsonObject.getString("dblAmountPaid");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Null fields left by a partial JSON read are written as null strings and read back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(identifier);
        parcel.writeString(itemCode);
        parcel.writeString(itemDescription);
        parcel.writeString(supplier);
        parcel.writeString(date);
        parcel.writeString(openingBalance);
        parcel.writeString(consumedQuantity);
        parcel.writeString(totalComission);
        parcel.writeString(amountPaid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the nine strings in the order writeToParcel writes them.
     */
    private TeacherSale(Parcel parcel) {
        identifier = parcel.readString();
        itemCode = parcel.readString();
        itemDescription = parcel.readString();
        supplier = parcel.readString();
        date = parcel.readString();
        openingBalance = parcel.readString();
        consumedQuantity = parcel.readString();
        totalComission = parcel.readString();
        amountPaid = parcel.readString();
    }

    /**
     * Android uses this field by name to unparcel TeacherSale objects and build arrays.
     */
    public static final Parcelable.Creator<TeacherSale> CREATOR = new Creator<TeacherSale>() {

        @Override
        public TeacherSale createFromParcel(Parcel parcel) {
            return new TeacherSale(parcel);
        }

        @Override
        public TeacherSale[] newArray(int i) {
            return new TeacherSale[i];
        }
    };
}
