/*
 * Connects a native layer to Google Play billing. The constructor builds a GooglePurchase for the
 * store type and registers the type with native code. BuyProduct and Complete post their work to a
 * Handler, and GooglePurchase reports back through onPurchaseSuccess and onPurchaseFailure, which
 * call native callbacks. Both store types use the same GooglePurchase, and any other type leaves
 * _google null.
 */
package com.valmenix.Library;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

public class InAppPurchaseManager {

	private Handler _purchaseHandler;
	public GooglePurchase _google;

	private Activity _main;

	public boolean _check;

	public String _pID = "";
	public String _uID = "";
	public String _orderID = "";
	
	public static final int STORE_TYPE_KOREA = 1;
	public static final int STORE_TYPE_GLOBAL = 2;

	public int _storeType = STORE_TYPE_KOREA;

	public InAppPurchaseManager(Activity activity, int type) {
		_main = activity;
		_storeType =type;

		// Handler() binds to the looper of the thread that runs the constructor, so posted buy and
		// consume requests run on that thread whichever thread calls them.
		_purchaseHandler = new Handler();

		
		switch (_storeType) {
		case STORE_TYPE_KOREA:
			_google = new GooglePurchase(_main, this);
			break;
		case STORE_TYPE_GLOBAL:
			_google = new GooglePurchase(_main, this);
			break;
		default:
			break;
		}
		// Called last, after _google has been created for the chosen type.
		nativePurchaseInit(type);
	}

	public void Initialize() {
		switch (_storeType) {
		case STORE_TYPE_KOREA:
			_google.Initialize();
			break;
		case STORE_TYPE_GLOBAL:
			_google.Initialize();
			break;
		default:
			break;
		}
	}

	// buy
	public void BuyProduct(String productID, String uID) {
		// The posted Runnable reads these fields when it runs, not when it is posted, so if
		// BuyProduct is called twice before the first run, both runs use the second call's values.
		_pID = productID;
		_uID = uID;

		_purchaseHandler.post(new Runnable() {
			public void run() {
				switch (_storeType) {
				case STORE_TYPE_KOREA:
					_google.Purchase(_pID, _uID);
					break;
				case STORE_TYPE_GLOBAL:
					_google.Purchase(_pID, _uID);
					break;
				default:
					break;
				}

			}
		});
	}

	// Consume the purchase
	public void Complete(String orderID) {
		// Like BuyProduct, the posted Runnable reads the order ID from this field when it runs.
		_orderID = orderID;
		_purchaseHandler.post(new Runnable() {
			public void run() {
				switch (_storeType) {
				case STORE_TYPE_KOREA:
					_google.Complete(_orderID);
					break;
				case STORE_TYPE_GLOBAL:
					_google.Complete(_orderID);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Disposes the billing helper through GooglePurchase.Destroy and drops both references.
	 */
	public void release() {
		if (_purchaseHandler != null) {
			_purchaseHandler = null;
		}

		if (_google != null) {
			_google.Destroy();
			_google = null;
		}

	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return _google.handleActivityResult(requestCode, resultCode, data);
	}

	public void onPurchaseSuccess(String orderID, String productID, String originData, String encryData, long time) {
		// The purchase time goes to native code as a decimal string, for example 1500 becomes
		// "1500"; encryData holds the purchase signature that GooglePurchase supplies.
		String t = String.valueOf(time);
		nativePurchaseCallbackSuccess(orderID, productID, originData, encryData, t);
	}

	public void onPurchaseRestore() {
		System.out.println("!!!!!!!!!!!!!Purchase restore!!! jni return!!!!");
		nativePurchaseCallbackRestore();
	}

	public void onPurchaseFailure() {
		nativePurchaseCallbackFailure();
	}

	// //////////////////////////////////////////////////////////
	// native methods
	// //////////////////////////////////////////////////////////
	private native void nativePurchaseInit(int _storeType);

	private native void nativePurchaseCallbackSuccess(String orderID, String productID, String originPurchase, String receipt, String time);

	private native void nativePurchaseCallbackComplete(String orderID, String productID);

	private native void nativePurchaseCallbackRestore();

	private native void nativePurchaseCallbackFailure();

}
