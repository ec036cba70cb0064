/*
 * Stand-in for the AppLovin reward video wrapper (an ad service): logs each call and never has a
 * reward video ready.
 */
package com.cyvevo.ad.applovin;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

public class AdRewardVideos {

	static final String TAG = "AdRewardVideos";

	public AdRewardVideos(Activity activity, Handler handler) {
		Log.i(TAG, "setup");
	}

	public static boolean isRewardVideo() {
		return false;
	}

	public static void showable() {
		Log.i(TAG, "showable: none ready");
	}
}
