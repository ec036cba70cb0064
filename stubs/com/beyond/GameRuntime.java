/*
 * Stand-in for the game engine's runtime (a native engine, not in this project): it keeps the
 * events the app sends to the game, in order, as "type,value", and logs each.
 */
package com.beyond;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GameRuntime {

	public static final List<String> received = new ArrayList<String>();

	static void onUserEvent(int type, int value, Object obj) {
		String event = type + "," + value + (obj == null ? "" : "," + obj);
		received.add(event);
		Log.i("GameRuntime", "event " + event);
	}
}
