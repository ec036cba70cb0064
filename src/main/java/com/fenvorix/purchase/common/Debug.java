/*
 * Logs a message and, when Purchase.mainActivity is set, also shows it as a short toast posted to
 * that activity's UI thread, so any thread may call it.
 */
package com.fenvorix.purchase.common;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.fenvorix.purchase.Purchase;

public class Debug {

	public static void showMessage(final String msg) {
		Log.d("Debug", msg);
		final Activity activity = Purchase.mainActivity;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
