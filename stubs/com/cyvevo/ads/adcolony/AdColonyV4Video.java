/*
 * Stand-in for the AdColony video ad wrapper (an ad service): logs each call and plays no video.
 */
package com.cyvevo.ads.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

public class AdColonyV4Video {

	static final String TAG = "AdColony";

	public AdColonyV4Video(Activity activity, Handler handler, String options, String appId, String zoneId) {
		Log.i(TAG, "setup");
	}

	public static void runable(String zone, boolean showDialog) {
		Log.i(TAG, "play " + zone + ": none ready");
	}
}
