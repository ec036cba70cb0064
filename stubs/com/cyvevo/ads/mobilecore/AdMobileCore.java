/*
 * Stand-in for the MobileCore ad network wrapper (an ad service): logs each call and never has an
 * offer wall ready.
 */
package com.cyvevo.ads.mobilecore;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

public class AdMobileCore {

	static final String TAG = "AdMobileCore";

	public AdMobileCore(Activity activity, Handler handler, String devHash) {
		Log.i(TAG, "setup");
	}

	public static void showStikee() {
		Log.i(TAG, "showStikee");
	}

	public static void hideStikee() {
		Log.i(TAG, "hideStikee");
	}

	public static boolean showOfferWall(boolean force) {
		Log.i(TAG, "showOfferWall " + force + ": none ready");
		return false;
	}
}
