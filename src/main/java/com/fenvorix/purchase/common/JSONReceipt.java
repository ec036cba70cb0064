/*
 * Serialises the app's package name and the given item index into a two-field JSON object string.
 */
package com.fenvorix.purchase.common;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONReceipt {

	// 구매 요청에 실어 보내는 developer payload
	public static String TransactionCode(Context context, String index) throws JSONException {
		JSONObject code = new JSONObject();
		code.put("package", context.getPackageName());
		code.put("item", index);
		return code.toString();
	}
}
