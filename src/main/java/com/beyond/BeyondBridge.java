/*
 * Reads the active network's type through the ConnectivityManager of BeyondActivity.context, so
 * that context must already be set by BeyondActivity.onCreate.
 */
package com.beyond;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BeyondBridge {

	// 연결된 네트워크의 종류, 없으면 -1
	public static int getActiveNetType() {
		ConnectivityManager manager = (ConnectivityManager) BeyondActivity.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null)
			return -1;
		return info.getType();
	}
}
