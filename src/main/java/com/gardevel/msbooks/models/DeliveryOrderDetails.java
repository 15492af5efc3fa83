/*
 * Holds the details of one delivery order parsed from a server JSON object and parcels them
 * between components. Compared with Delivery, it adds an alternate phone and a payment mode. It
 * lacks the delivered-on date, status and rejection reason.
 */
package com.gardevel.msbooks.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DeliveryOrderDetails implements Parcelable {
	public String deliveryId;
	public String deliveryCode;
	public String deliveryDate;
	public String customerName;
	public String customerPhone;
	public String customerAlternatePhone;
	public String shipmentAddress;
	public String deliveryItems;
	public String salesOrderCode;
	public String salesOrderDate;
	public String salesOrderAmount;
	public String paymentMode;
	
	/**
	 * Keys must match exactly, including spaces and capitals. A missing key yields an empty
	 * string, so every field is non-null after this constructor.
	 */
	public DeliveryOrderDetails(JSONObject json) {
		deliveryId = json.optString("Delivery ID", "");
		deliveryCode = json.optString("Delivery Code", "");
		deliveryDate = json.optString("Delivery Date", "");
		customerName = json.optString("Customer", "");
		customerPhone = json.optString("Customer Phone", "");
		customerAlternatePhone = json.optString("Customer Alternate Phone", "");
		shipmentAddress = json.optString("Shipment Address", "");
		deliveryItems = json.optString("Delivery Items", "");
		salesOrderCode = json.optString("Sales Order Code", "");
		salesOrderDate = json.optString("Sales Order Date", "");
		salesOrderAmount = json.optString("Sales Order Amount", "");
		paymentMode = json.optString("Payment Mode", "");
	}
	
	/**
	 * Reads back the twelve strings in the order writeToParcel writes them, so the two methods
	 * must change together.
	 */
	protected DeliveryOrderDetails(Parcel in) {
		deliveryId = in.readString();
		deliveryCode = in.readString();
		deliveryDate = in.readString();
		customerName = in.readString();
		customerPhone = in.readString();
		customerAlternatePhone = in.readString();
		shipmentAddress = in.readString();
		deliveryItems = in.readString();
		salesOrderCode = in.readString();
		salesOrderDate = in.readString();
		salesOrderAmount = in.readString();
		paymentMode = in.readString();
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
		dest.writeString(customerName);
		dest.writeString(customerPhone);
		dest.writeString(customerAlternatePhone);
		dest.writeString(shipmentAddress);
		dest.writeString(deliveryItems);
		dest.writeString(salesOrderCode);
		dest.writeString(salesOrderDate);
		dest.writeString(salesOrderAmount);
		dest.writeString(paymentMode);
	}
	
	public static final Parcelable.Creator<DeliveryOrderDetails> CREATOR = new Parcelable.Creator<DeliveryOrderDetails>() {

		@Override
		public DeliveryOrderDetails createFromParcel(Parcel in) {
			return new DeliveryOrderDetails(in);
		}

		@Override
		public DeliveryOrderDetails[] newArray(int size) {
			return new DeliveryOrderDetails[size];
		}
		
	};
}
