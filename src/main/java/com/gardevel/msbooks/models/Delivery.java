/*
 * Holds one delivery row parsed from a server JSON object, plus a status supplied by the caller,
 * and parcels it for passing between components. DeliveryComparator orders deliveries by numeric
 * id, highest first.
 */
package com.gardevel.msbooks.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

import org.json.JSONObject;

public class Delivery implements Parcelable {
	public String deliveryId;
	public String deliveryCode;
	public String deliveryDate;
	public String deliveredOnDate;
	public String customerName;
	public String customerPhone;
	public String shipmentAddress;
	public String deliveryItems;
	public String salesOrderCode;
	public String salesOrderDate;
	public String salesOrderAmount;
	public String deliveryStatus;
	public String deliveryRejectionReason;
	
	/**
	 * Keys contain spaces and must match exactly. Any missing key becomes an empty string, so no
	 * JSON-backed field is null. deliveryStatus does not come from the JSON and is taken from the
	 * caller.
	 */
	public Delivery(JSONObject json, String deliveryStatus) {
		deliveryId = json.optString("Delivery ID", "");
		deliveryCode = json.optString("Delivery Code", "");
		deliveryDate = json.optString("Delivery Date", "");
		deliveredOnDate = json.optString("Delivered On", "");
		customerName = json.optString("Customer", "");
		customerPhone = json.optString("Customer Phone", "");
		shipmentAddress = json.optString("Shipment Address", "");
		deliveryItems = json.optString("Delivery Items", "");
		salesOrderCode = json.optString("Sales Order Code", "");
		salesOrderDate = json.optString("Sales Order Date", "");
		salesOrderAmount = json.optString("Sales Order Amount", "");
		deliveryRejectionReason = json.optString("strCancelRemarks", "");
		this.deliveryStatus = deliveryStatus;
	}
	
	/**
	 * Reads the thirteen strings in the order writeToParcel writes them.
	 */
	protected Delivery(Parcel in) {
		deliveryId = in.readString();
		deliveryCode = in.readString();
		deliveryDate = in.readString();
		deliveredOnDate = in.readString();
		customerName = in.readString();
		customerPhone = in.readString();
		shipmentAddress = in.readString();
		deliveryItems = in.readString();
		salesOrderCode = in.readString();
		salesOrderDate = in.readString();
		salesOrderAmount = in.readString();
		deliveryStatus = in.readString();
		deliveryRejectionReason = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deliveryId);
		dest.writeString(deliveryCode);
		dest.writeString(deliveryDate);
		dest.writeString(deliveredOnDate);
		dest.writeString(customerName);
		dest.writeString(customerPhone);
		dest.writeString(shipmentAddress);
		dest.writeString(deliveryItems);
		dest.writeString(salesOrderCode);
		dest.writeString(salesOrderDate);
		dest.writeString(salesOrderAmount);
		dest.writeString(deliveryStatus);
		dest.writeString(deliveryRejectionReason);
	}
	
	public static final Parcelable.Creator<Delivery> CREATOR = new Parcelable.Creator<Delivery>() {

		@Override
		public Delivery createFromParcel(Parcel in) {
			return new Delivery(in);
		}

		@Override
		public Delivery[] newArray(int size) {
			return new Delivery[size];
		}
		
	};
	
	public static class DeliveryComparator implements Comparator<Delivery> {

		@Override
		public int compare(Delivery lhs, Delivery rhs) {
			int deliveryIdLhsInt = Integer.parseInt(lhs.deliveryId);
			int deliveryIdRhsInt = Integer.parseInt(rhs.deliveryId);
			
			if(deliveryIdLhsInt == deliveryIdRhsInt) {
				return 0;
			}
			
			return deliveryIdLhsInt > deliveryIdRhsInt ? -1 : 1;
		}
		
	}
}
