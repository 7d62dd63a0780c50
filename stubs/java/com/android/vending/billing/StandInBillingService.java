/*
 * Stand-in for the Play Store's billing service and its purchase screen. It answers unpaid:
 * nothing is owned and the purchase screen comes back canceled. Only a test's own call to
 * letNextPurchaseThrough() makes the next purchase go through; the item is then owned until it is
 * consumed. Tests hand it to bindService as Android would hand the Play Store's binder.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StandInBillingService extends IInAppBillingService.Stub {
	private final Context _context;
	/** sku to the purchase's INAPP_PURCHASE_DATA */
	private final Map<String, JSONObject> _owned = new LinkedHashMap<String, JSONObject>();
	private boolean _letNextPurchase;
	private Intent _screen;
	private int _orders;

	public StandInBillingService(Context context) {
		_context = context;
	}

	/** A test's own call: the next purchase screen is paid. */
	public void letNextPurchaseThrough() {
		_letNextPurchase = true;
	}

	public boolean owns(String sku) {
		return _owned.containsKey(sku);
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (Map.Entry<String, JSONObject> e : _owned.entrySet()) {
			skus.add(e.getKey());
			data.add(e.getValue().toString());
			signatures.add(sign(e.getValue().toString()));
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle b = new Bundle();
		if (owns(sku)) {
			b.putInt("RESPONSE_CODE", 7); // item already owned
			return b;
		}
		_screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		b.putInt("RESPONSE_CODE", 0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(_context, 0, _screen, PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, JSONObject> e : _owned.entrySet()) {
			if (e.getValue().optString("purchaseToken").equals(purchaseToken)) {
				_owned.remove(e.getKey());
				return 0;
			}
		}
		return 8; // item not owned
	}

	/** What the purchase screen of the last buy intent hands back when it closes. */
	public ActivityResult closePurchaseScreen() throws JSONException {
		Intent result = new Intent();
		if (!_letNextPurchase) {
			result.putExtra("RESPONSE_CODE", 1); // user canceled
			return new ActivityResult(Activity.RESULT_CANCELED, result);
		}
		_letNextPurchase = false;
		JSONObject purchase = new JSONObject()
				.put("orderId", "GPA.0000-" + (++_orders))
				.put("packageName", _screen.getStringExtra("packageName"))
				.put("productId", _screen.getStringExtra("sku"))
				.put("purchaseTime", System.currentTimeMillis())
				.put("purchaseState", 0)
				.put("developerPayload", _screen.getStringExtra("developerPayload"))
				.put("purchaseToken", UUID.randomUUID().toString());
		_owned.put(_screen.getStringExtra("sku"), purchase);
		result.putExtra("RESPONSE_CODE", 0);
		result.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
		result.putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
		return new ActivityResult(Activity.RESULT_OK, result);
	}

	private static String sign(String data) {
		try {
			return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes()), Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
