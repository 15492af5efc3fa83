/*
 * Pairs an item with a quantity and free-text remarks, built either directly or from a JSON entry.
 */
package com.gardevel.msbooks.models;

import org.json.JSONException;
import org.json.JSONObject;

public class CartItem {
	private Item mItem;
	private int mQuantity;
	private String mRemarks;
	
	public CartItem(Item item, int quantity) {
		// Empty remarks keep mRemarks non-null, which Cart's remark comparisons rely on.
		this(item, quantity, "");
	}
	
	public CartItem(Item item, int quantity, String remarks) {
		mItem = item;
		mQuantity = quantity;
		mRemarks = remarks;
	}
	
	public CartItem(JSONObject json) throws JSONException {
		JSONObject itemJson = json.optJSONObject("item");
		if(itemJson != null) {
			mItem = new Item(itemJson);
		}
		mQuantity = json.optInt("dblItemQty");
		mRemarks = json.optString("strItemRemarks");
	}

	public Item getItem() {
		return this.mItem;
	}
	
	public void setQuantity(int quantity) {
		mQuantity = quantity;
	}
	
	public int getQuantity() {
		return mQuantity;
	}
	
	public String getRemarks() {
		return mRemarks;
	}
	
	public void setRemarks(String remarks) {
		mRemarks = remarks;
	}
}
