/*
 * Stand-in for the PlayHaven ad network wrapper (an ad service): logs each call and shows no ad.
 */
package com.cyvevo.ads.playhaven;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.playhaven.android.Placement;

public class AdPlayHaven {

	static final String TAG = "AdPlayHaven";

	public AdPlayHaven(Activity activity, Handler handler, String token, String secret, String gcmSenderId) {
		Log.i(TAG, "setup");
	}

	public static void preload(Placement placement) {
		preload(placement.toString());
	}

	public static void preload(String placement) {
		Log.i(TAG, "preload " + placement);
	}
}
