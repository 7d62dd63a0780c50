/*
 * Parses one purchase's JSON from the billing service into order id, sku, time and token, keeping
 * the raw JSON and the signature as given.
 */
package com.valmenix.Library.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service describes it in INAPP_PURCHASE_DATA.
 */
public class Purchase {
	String mOrderId;
	String mSku;
	long mPurchaseTime;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		// Text that is not a JSON object throws JSONException; missing fields become empty
		// strings, or 0 for the time, through optString and optLong.
		JSONObject o = new JSONObject(mOriginalJson);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mPurchaseTime = o.optLong("purchaseTime");
		mToken = o.optString("purchaseToken");
		mSignature = signature;
	}

	public String getOrderId() { return mOrderId; }
	public String getSku() { return mSku; }
	public long getPurchaseTime() { return mPurchaseTime; }
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
