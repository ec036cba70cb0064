/*
 * Base activity that drives Google Play in-app billing through IabHelper and keeps each purchase
 * receipt in the activity's private SharedPreferences, keyed by SKU. initPurchase starts the
 * helper, and once setup succeeds it queries inventory for the configured SKUs; owned purchases
 * are saved and, when USE_AUTO_CONSUME is set, consumed. requestPurchase launches a purchase flow
 * only when no configured SKU has a stored receipt. The result comes back through onActivityResult
 * to the helper and then to mPurchaseFinishedListener, which saves the receipt and consumes it.
 * Receipts are read and deleted through getPurchaseResult, getOrderID and setOrderID(null), and
 * static fields share the current item, order and activity.
 */
package com.fenvorix.purchase;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.fenvorix.iab.util.IabHelper;
import com.fenvorix.iab.util.IabResult;
import com.fenvorix.iab.util.Inventory;
import com.fenvorix.purchase.common.Debug;
import com.fenvorix.purchase.common.PurchaseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Purchase extends Activity implements PurchaseHandler {

	// Debug tag, for logging
	static final String TAG = "MainActivity";
	/**
	 * Activity passed to launchPurchaseFlow; setActivity must set it before requestPurchase.
	 */
	public static Activity mainActivity = null;

	// 개발자 디버그
	public static boolean USE_PURCHASE_DEBUG = false;
	/**
	 * When true, each purchase found in inventory or just bought is consumed after its receipt is
	 * saved, so the stored receipt outlives the consumed purchase.
	 */
	public static boolean USE_AUTO_CONSUME = true;

	// if USE PURCHASE, this contains the name of the market
	public static String Market = null;
	// 결제대행사 IP
	public static String BP_IP = null;
	// 결제대행사 port
	public static int BP_PORT = 0;
	// 게임 ID
	public static String APP_ID = null;
	// 아이템 ID
	public static String PID = null;
	// 아이템 이름
	public static String PNAME = null;
	// 주문 번호
	public static String orderID = null;
	// 리턴 파라메터
	public static byte[] retParam = null;
	// 아이템 리턴 코드
	public static int retItem = -1;

	/**
	 * Created by initPurchase and disposed in onDestroy; requestPurchase and onActivityResult
	 * dereference it, so initPurchase must run first.
	 */
	IabHelper mHelper;

	/**
	 * Starts true and becomes false only when setup fails; it is static, so the failure carries
	 * over to later instances.
	 */
	private static boolean isBilEnabled = true;

	/**
	 * SKUs that CheckIsEmptyShared scans and the inventory query covers; null until initPurchase.
	 */
	String[] skus = null;

	/**
	 * saveData skips SKUs that already have a receipt, so saving here as well as in the inventory
	 * listener still stores one receipt per SKU.
	 */
	IabHelper.OnConsumeMultiFinishedListener mMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {

		@Override
		public void onConsumeMultiFinished(
				List<com.fenvorix.iab.util.Purchase> purchases,
				List<IabResult> results) {
			PrintDebug("Multiple consume Listener is try to Save Data");
			for (com.fenvorix.iab.util.Purchase purchase : purchases) {
				saveData(purchase.getSku(), purchase);
			}
		}

	};

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// A failed query saves and consumes nothing; on success the owned purchases are consumed
		// (if enabled) and saved.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			PrintDebug("Query inventory arrived.");
			List<com.fenvorix.iab.util.Purchase> _purchases = new ArrayList<com.fenvorix.iab.util.Purchase>();
			if (result.isSuccess()) {
				_purchases.addAll(inventory.getAllPurchases());
				if (USE_AUTO_CONSUME)
					mHelper.consumeAsync(_purchases, mMultiFinishedListener);

				PrintDebug("Query Inventory Listener is try to Save Data");
				for (com.fenvorix.iab.util.Purchase purchase : _purchases) {
					saveData(purchase.getSku(), purchase);
				}
			}
		}
	};

	@Override
	public void setBuyItem(String _PID, byte[] _param) {

	}

	// 아래의 onDestroy를 자식에서 오버라이드 하면 super.onDestroy()를 꼭 호출해
	@Override
	public void onDestroy() {
		super.onDestroy();

		PrintDebug("Destroying helper.");
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	@Override
	public void setActivity(Activity main) {
		mainActivity = main;
	}

	/**
	 * Setup finishes asynchronously; on failure billing is switched off for requestPurchase and
	 * onActivityResult, and on success the inventory of the given SKUs is queried.
	 */
	public void initPurchase(final String[] items, final boolean isDebugMode) {

		USE_PURCHASE_DEBUG = isDebugMode;
		PrintDebug("initPurchase");

		this.skus = items;
		if (USE_PURCHASE_DEBUG) {
			Log.v("DEBUG", items.toString());
			for (int i = 0; i < items.length; i++) {
				Log.v("DEBUG", ":" + i + "," + items[i]);
			}
		}

		// Create the helper
		PrintDebug("Creating IAB helper.");
		mHelper = new IabHelper(this);

		mHelper.enableDebugLogging(isDebugMode);
		PrintDebug("Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				PrintDebug("Setup finished.");
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					PrintDebug("Problem setting up in-app billing: " + result);
					isBilEnabled = false;
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				PrintDebug("Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(true,
						Arrays.asList(skus), mGotInventoryListener);
			}
		});
	}

	@Override
	public void initPurchase(String AppID, String PID, String BP_IP, int BP_Port) {

	}

	@Override
	public void sendMessage(Message msg) {

	}

	@Override
	public void setPurchaseOrderID(boolean useOrderid) {

	}

	@Override
	public void setPurchaseDebug(boolean debug) {
		USE_PURCHASE_DEBUG = debug;
	}

	/**
	 * On success the receipt is saved before consumption starts, so it is kept even if consumption
	 * fails; a failure reports event -1 and shows the result.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result,
				com.fenvorix.iab.util.Purchase purchase) {
			PrintDebug("Purchase finished: " + result + ", purchase: "
					+ purchase);

			if (result.isSuccess()) {
				PrintDebug("Purchase Finish Listener is try to Save Data");

				saveData(purchase.getSku(), purchase);

				PrintDebug("Purchase successful.");

				if (USE_AUTO_CONSUME)
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} else if (result.isFailure()) {
				PrintDebug("Error purchasing: " + result);
				setBuyEvent(-1, 0);
				Debug.showMessage("결제완료 - 에러:[" + result + "]");
			}
		}
	};

	/**
	 * Success only shows the receipt and signature; failure reports event -1. In both cases the
	 * receipt saved earlier stays in preferences.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(com.fenvorix.iab.util.Purchase purchase,
				IabResult result) {
			PrintDebug("Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			if (result.isSuccess()) {
				PrintDebug("Sinble consume Listener is try to Save Data");
				Debug.showMessage("결제완료: ConsumFinished["
						+ purchase.getOriginalJson()
						+ "," + purchase.getSignature() + "]");
			} else {
				PrintDebug("Error while consuming: " + result);
				setBuyEvent(-1, 0);
			}
			PrintDebug("End consumption flow.");
		}
	};

	/**
	 * Here it only logs the event code; the callers in this code use -1 for failure and 0 for
	 * success.
	 */
	@Override
	public void setBuyEvent(int _event, int _item) {
		Log.v("INAPP", "setBuyEvent - " + _event);
	}

	/**
	 * When setup failed, every result goes to the superclass; otherwise the helper gets the first
	 * chance to handle the purchase-flow result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isBilEnabled) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		PrintDebug("onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);

		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			PrintDebug("onActivityResult handled by IABUtil.");
		}
	}

	public static String getPurchased() {
		return "not_purchased";
	}

	private String GetStringFromPurchaseData(
			com.fenvorix.iab.util.Purchase purchase) {
		return purchase.getOriginalJson() + "@@@"
				+ purchase.getSignature();
	}

	/**
	 * Returns the stored receipt, or an empty string when the key is absent; with bDelete the key
	 * is removed and committed synchronously, and only when a value existed.
	 */
	public String getPurchaseResult(String keyValue, boolean bDelete) {
		// Restore preferences
		String output = getPreferences(MODE_PRIVATE).getString(keyValue, null);
		PrintDebug("Loaded data: receipt = " + output);
		if (output == null) {
			output = "";
		} else {
			if (bDelete) {
				if (output != "") {
					SharedPreferences.Editor spe = getPreferences(MODE_PRIVATE).edit();
					spe.remove(keyValue);
					spe.commit();
					PrintDebug("Loaded data: receipt = delete!!");
				}
			}

		}

		return output;
	}

	/**
	 * Returns the first configured SKU that has a receipt (also made the current PID), or null;
	 * with bDelete that receipt is removed, and the receipt text itself is discarded.
	 */
	public String getPurchase(boolean bDelete) {
		String sku = CheckIsEmptyShared();
		if ((sku == null) || (sku == "")) {
			sku = null;
		} else {
			getPurchaseResult(sku, bDelete);
		}

		return sku;

	}

	/**
	 * Never overwrites: a second save for the same SKU logs an error and keeps the first receipt.
	 */
	void saveData(String itemId, com.fenvorix.iab.util.Purchase purchase) {
		// 이미 저장된 영수증은 덮어쓰지 않는다.
		if (isEmptySharedPreferences(itemId)) {
			SharedPreferences.Editor spe = getPreferences(MODE_PRIVATE).edit();
			String data = GetStringFromPurchaseData(purchase);
			spe.putString(itemId, data);
			spe.commit();
			PrintDebug("Saved data: receipt = " + data);
		} else {
			Log.e(TAG, "Despite of not emtpy in SharedPre. but Try to SaveData.");
		}

	}

	/**
	 * Only an absent key counts as empty; a stored empty string does not.
	 */
	private boolean isEmptySharedPreferences(String itemId) {
		String output = getPreferences(MODE_PRIVATE).getString(itemId, null);
		PrintDebug("isEmptySharedPreferences data:  = " + output + ","
				+ itemId);
		if (output == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Scans skus in order and returns the first one with a receipt, also storing it in PID. For
	 * example, skus {"a","b"} with a receipt only for "b" give PID = "b"; with no receipt the
	 * result is null.
	 */
	private String CheckIsEmptyShared() {
		for (String sku : skus)
			if (isEmptySharedPreferences(sku) == false) {
				// 인앱 구매된 값이 있으므로
				PID = sku;
				return sku;
			}

		return null;
	}

	private void PrintDebug(String msg) {
		if (USE_PURCHASE_DEBUG == true) {
			Log.d("DEBUG", msg);
		}
	}

	/**
	 * Allows one stored receipt at a time: if any configured SKU already has one, no flow starts
	 * and that receipt becomes orderID. Nothing happens while billing is disabled.
	 */
	public void requestPurchase(String itemId, String developerPayload) {
		if (isBilEnabled) {
			PID = CheckIsEmptyShared();
			if (PID == null) {
				// 구입하지 않은 아이템만 산다
				Log.e(TAG, "none item!!! got purchase");
				// orderID is cleared before the new flow, and PID is set to the requested item
				// afterwards.
				setOrderID1(null);
				PID = itemId;
				mHelper.launchPurchaseFlow(mainActivity, itemId, RC_REQUEST,
						mPurchaseFinishedListener, developerPayload);
			} else {
				Debug.showMessage("You aleady have this Item");
				Log.e(TAG, "You aleady have this Item");
				String receipt = getPurchaseResult(PID, false);
				if (receipt != null && receipt != "") {
					setOrderID1(receipt);
				} else {
					setOrderID1(null);
				}
			}
		}
	}

	@Override
	public void requestPurchase(String PID) {

	}

	/**
	 * Request code passed to launchPurchaseFlow, with which the flow's result returns to
	 * onActivityResult.
	 */
	static final int RC_REQUEST = 10001;

	public void setMarket(String marketCode) {
		Market = marketCode;
	}

	private void setOrderID1(String json) {

		if (json != null) {
			setOrderID(json);
		} else {
			setOrderID(null);
		}

	}

	/**
	 * Falls back to scanning for a stored SKU when PID is unset, and returns the receipt or an
	 * empty string.
	 */
	@Override
	public String getOrderID() {

		if ((PID == null) || (PID == "")) {
			PID = CheckIsEmptyShared();
		}
		return getPurchaseResult(PID, false);

	}

	/**
	 * A null value deletes the current PID's receipt before orderID is cleared; a non-null value
	 * is only stored.
	 */
	@Override
	public void setOrderID(String _orderID) {

		// 빈값이면 삭제 처리
		if (_orderID == null) {
			getPurchaseResult(PID, true);
		}

		orderID = _orderID;

	}

}
