/*
 * Wraps the billing service's AIDL interface: startSetup binds the service and checks v3 support,
 * and every later call uses the mService it stored. A purchase runs in two halves.
 * launchPurchaseFlow starts the store's buy intent and remembers the request code and listener,
 * and handleActivityResult, fed from the activity's onActivityResult, turns the result into a
 * Purchase. Inventory queries and consumes are posted to the main-looper handler, so their
 * listeners run only after the current call returns. dispose unbinds the service and drops both it
 * and any pending listener.
 */
package com.fenvorix.iab.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API version 3). The service is bound by intent;
 * the calls after setup run on the main looper's next turn, and every listener is called on the
 * main thread.
 */
public class IabHelper {

	/**
	 * 0 is the store's success code. The negative codes are produced here, not by the store, for
	 * exceptions, unparsable results and a purchase that was cancelled or returned no data.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	static final String TAG = "IabHelper";

	Context mContext;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Work posted here runs on a later turn of the main thread, and the listeners called from it
	 * run there too.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	boolean mDebugLog = false;

	// 진행 중인 구매
	int mRequestCode;
	/**
	 * This field is non-null only while a purchase flow is pending. Both handleActivityResult and
	 * dispose clear it, so a second result with the same request code is ignored.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public IabHelper(Context ctx) {
		mContext = ctx;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}

	/**
	 * The listener hears from onServiceConnected with the isBillingSupported answer. If
	 * bindService returns false, it is called at once with code 3 instead.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the service reference is dropped; mServiceConn stays set so dispose can
				// still unbind.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				int response;
				try {
					mService = IInAppBillingService.Stub.asInterface(service);
					// Any exception here, remote or not, becomes IABHELPER_REMOTE_EXCEPTION, so
					// the listener sees a failed result instead of the exception escaping.
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "Error checking for billing v3 support."));
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Since Android 5.0, bindService rejects implicit service intents, so the store's package
		// must be set.
		intent.setPackage("com.android.vending");
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Clearing the connection keeps dispose from unbinding a service that was never bound.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		// Unbinding only when a connection exists lets dispose run before setup or a second time
		// without error.
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mService = null;
		mServiceConn = null;
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// The query runs on a later turn of the main thread, so the listener is never called
		// before queryInventoryAsync returns.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Inventory inv = new Inventory();
				IabResult result;
				try {
					// The null continuation token asks the store for its first page of owned
					// in-app items.
					Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt(RESPONSE_CODE);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// Purchase data and signatures are paired by index. If one purchase's JSON
						// lacks productId, the constructor throws, and the listener gets
						// IABHELPER_REMOTE_EXCEPTION together with the purchases added before it.
						for (int i = 0; i < data.size(); i++)
							inv.mPurchases.add(new Purchase(data.get(i), signatures.get(i)));
					}
					// A non-zero store code passes through unchanged, giving a failed result and
					// an empty inventory.
					result = new IabResult(response, "Inventory refresh");
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
				}
				listener.onQueryInventoryFinished(result, inv);
			}
		});
	}

	/**
	 * This method is synchronous: getBuyIntent runs on the caller's thread, and a refusal reaches
	 * the listener before the method returns.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// The request code and listener are stored only after the store accepts the request,
			// so a refused buy leaves earlier pending state as it was.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The store's activity answers through the caller's onActivityResult, which must pass
			// the result on to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Drops the listener just stored, so no later activity result reaches a listener that
			// has already been told of this failure.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to send intent: " + e), null);
		}
	}

	/**
	 * Returns false for a request code other than the pending purchase's, so the caller handles that
	 * result itself.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Both checks are needed: mRequestCode keeps its last value after a flow ends, so only a
		// non-null listener shows that a flow is still pending.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Clearing the listener before any callback means each flow reports to it exactly once, on
		// whichever path is taken below.
		mPurchaseListener = null;
		logDebug("Purchase result " + resultCode + ": " + data);

		// An intent without RESPONSE_CODE counts as success, while a null intent counts as
		// IABHELPER_BAD_RESPONSE.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// Example: resultCode RESULT_CANCELED with RESPONSE_CODE 0 is reported as -1005. A
			// non-zero store code such as 1 is passed through as it is.
			if (response == BILLING_RESPONSE_RESULT_OK)
				response = IABHELPER_USER_CANCELLED;
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
			return true;
		}
		try {
			// Missing or unparsable INAPP_PURCHASE_DATA makes the Purchase constructor throw, and
			// any exception here is reported as IABHELPER_BAD_RESPONSE.
			Purchase purchase = new Purchase(data.getStringExtra(INAPP_PURCHASE_DATA),
					data.getStringExtra(INAPP_DATA_SIGNATURE));
			listener.onIabPurchaseFinished(new IabResult(response, "Success"), purchase);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	/**
	 * Wraps the one purchase in a list so that both public forms share the posted loop below.
	 */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		purchases.add(purchase);
		consumeAsync(purchases, listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		consumeAsync(purchases, null, listener);
	}

	/**
	 * The public overloads set exactly one of single and multi. Consumes run in list order on the
	 * main thread, and the listener is called once all are done; single gets only the first
	 * purchase and its result.
	 */
	void consumeAsync(final List<Purchase> purchases, final OnConsumeFinishedListener single,
			final OnConsumeMultiFinishedListener multi) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases)
					results.add(consume(purchase));
				if (single != null)
					single.onConsumeFinished(purchases.get(0), results.get(0));
				if (multi != null)
					multi.onConsumeMultiFinished(purchases, results);
			}
		});
	}

	IabResult consume(Purchase purchase) {
		try {
			// The purchase is consumed by its token; a Purchase whose JSON had no purchaseToken
			// sends an empty string.
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
			return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ")
					+ purchase.getSku());
		} catch (Exception e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error consuming " + purchase.getSku() + ": " + e);
		}
	}
}
