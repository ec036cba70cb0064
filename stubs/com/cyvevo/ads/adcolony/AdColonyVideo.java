/*
 * Stand-in for the AdColony lifecycle wrapper (an ad service): logs each call.
 */
package com.cyvevo.ads.adcolony;

import android.util.Log;

public class AdColonyVideo {

	public static void onResume() {
		Log.i(AdColonyV4Video.TAG, "onResume");
	}

	public static void onPause() {
		Log.i(AdColonyV4Video.TAG, "onPause");
	}
}
