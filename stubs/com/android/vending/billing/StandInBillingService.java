/*
 * Stand-in for the store's billing service: billing is supported, nothing is owned, and a buy
 * request is refused as not paid. Only a test's own call to setPaid(true) makes it pay; then a buy
 * request records the purchase (SKU, payload, token) as owned until it is consumed, and the buy
 * intent carries that purchase's data.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends IInAppBillingService.Stub {

	static final int OK = 0;
	static final int ERROR = 6;
	static final int ITEM_NOT_OWNED = 8;

	private final Context context;
	private boolean paid = false;
	private int orders = 0;
	// token -> purchase data
	private final Map<String, String> owned = new LinkedHashMap<String, String>();

	public StandInBillingService(Context context) {
		this.context = context;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 ? OK : ERROR;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
		Bundle bundle = new Bundle();
		if (!paid) {
			bundle.putInt("RESPONSE_CODE", ERROR);
			return bundle;
		}
		String token = packageName + ".token." + (++orders);
		String data;
		try {
			data = new JSONObject().put("orderId", "STANDIN." + orders).put("packageName", packageName)
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", payload).put("purchaseToken", token).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		owned.put(token, data);
		Intent result = new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", "stand-in");
		bundle.putInt("RESPONSE_CODE", OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, orders, result,
				PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>(owned.values());
		ArrayList<String> signatures = new ArrayList<String>();
		for (int i = 0; i < data.size(); i++)
			signatures.add("stand-in");
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", OK);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) == null ? ITEM_NOT_OWNED : OK;
	}
}
