/*
 * Runs Google Play in-app billing through an IabHelper and reports each outcome to an
 * InAppPurchaseManager. Initialize creates the helper and starts setup, and a successful setup
 * queries the inventory. An owned purchase found there is reported the same way as a fresh one.
 * Purchase launches the buy flow, and its result reaches mPurchaseFinishedListener once the
 * activity result is forwarded through handleActivityResult. Reported purchases wait in
 * _purchaseList until Complete consumes them, and Destroy disposes the helper and nulls it, which
 * the listeners check before acting.
 */
package com.valmenix.Library;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.valmenix.Library.util.IabHelper;
import com.valmenix.Library.util.IabResult;
import com.valmenix.Library.util.Inventory;
import com.valmenix.Library.util.Purchase;

import java.util.List;
import java.util.Vector;

public class GooglePurchase {
	public Activity _activity = null;
	public InAppPurchaseManager _callback = null;
	public Handler _purchaseHandler;
	public boolean _test = false;
	/**
	 * Holds the item ID of the latest Purchase call; in test mode this is the product ID reported
	 * on success, because the bought SKU is the test one.
	 */
	public String _currentID = "";
	/**
	 * Becomes true only after a successful inventory query; a failed setup or query leaves it
	 * false.
	 */
	public boolean _initilizeFinish = false;

	public static final int PRODUCT_COUNT = 20;

	public GooglePurchase(Activity activity, InAppPurchaseManager callback) {
		_activity = activity;
		_callback = callback;

	}

	public void Initialize() {
		System.out.println("init google purchase");
		_initilizeFinish = false;
		mHelper = new IabHelper(_activity);
		mHelper.enableDebugLogging(true);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					System.out.println("Problem setting up in-app billing: " + result);

					return;
				}
				// Destroy may have nulled the helper while setup was running, so the query starts
				// only if the helper still exists.
				if (mHelper != null) {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}

			}
		});
	}

	public void Destroy() {
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	/**
	 * With _test set, the fixed test SKU "android.test.purchased" is bought instead of itemID,
	 * while _currentID still keeps itemID for the success report; payload is passed through to the
	 * flow unchanged.
	 */
	public void Purchase(String itemID, String payload) {
		_currentID = itemID;
		if (_test) {
			mHelper.launchPurchaseFlow(_activity, "android.test.purchased", 10001, mPurchaseFinishedListener, payload);
		} else {
			mHelper.launchPurchaseFlow(_activity, itemID, 10001, mPurchaseFinishedListener, payload);
		}

	}

	IabHelper mHelper;

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			System.out.println("Query inventory finished.");

			if (mHelper == null)
				return;

			if (result.isFailure()) {
				System.out.println("Failed to query inventory: " + result);

			} else {
				_initilizeFinish = true;

				// Nothing is consumed here, so a purchase that is still owned is queued and
				// reported again each time Initialize runs, until Complete consumes it.
				List<Purchase> invenList = inventory.getAllPurchases();

				// report only the first owned purchase
				for (int i = 0; i < invenList.size(); i++) {

					Purchase p = invenList.get(i);
					if (p != null) {
						System.out.println("find inventory !!! + id : " + p.getSku());
						verifyDeveloperPayload(p);
						break;
					}
				}

			}
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			System.out.println("Purchase finished: " + result + ", purchase: " + purchase);

			// Once the helper has been disposed, the flow cannot finish, so the caller is told
			// that the purchase failed.
			if (mHelper == null) {
				_callback.onPurchaseFailure();
				return;
			}

			if (result.isFailure()) {
				System.out.println("Error purchasing: " + result);
				_callback.onPurchaseFailure();
				return;
			}

			verifyDeveloperPayload(purchase);
		}
	};
	public Vector<Purchase> _purchaseList = new Vector<Purchase>();

	/** Keeps the purchase for later consumption and reports it as successful. */
	boolean verifyDeveloperPayload(Purchase p) {
		// Purchases are queued in arrival order, and Complete consumes them from the front.
		if (p != null) {
			_purchaseList.add(p);
		}

		System.out.println("success pay!!!");

		// In test mode the purchase carries the test SKU, so the item ID from the last Purchase
		// call is reported instead.
		if (_test) {
			_callback.onPurchaseSuccess(p.getOrderId(), _currentID, p.getOriginalJson(), p.getSignature(), p.getPurchaseTime());
		} else
			_callback.onPurchaseSuccess(p.getOrderId(), p.getSku(), p.getOriginalJson(), p.getSignature(), p.getPurchaseTime());

		return true;
	}

	/**
	 * The result is only logged; Complete already removed the purchase from _purchaseList when it
	 * started consumeAsync, so a failed consume is not retried from here.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			System.out.println("Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (mHelper != null) {
				if (!result.isSuccess()) {
					System.out.println("Error while consuming: " + result);
				}
			}
		}
	};

	// Purchase complete
	public void Complete(String orderID) {
		// orderID does not choose the purchase; each call consumes and removes the first non-null
		// entry, and the break stops the loop right after the removal shifts the list.
		for (int i = 0; i < _purchaseList.size(); i++) {
			Purchase p = _purchaseList.get(i);
			if (p != null) {
				System.out.println("Consuming iap");

				mHelper.consumeAsync(p, mConsumeFinishedListener);
				_purchaseList.remove(i);
				break;
			}
		}

	}

	/**
	 * The activity's onActivityResult must call this so that the helper can finish a launched
	 * purchase flow and call mPurchaseFinishedListener.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

}
