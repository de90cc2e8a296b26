package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Baidu push's PushManager (the Baidu push service is not available here).
 * startWork only records that push was started with the given API key; no channel is bound and no
 * message ever arrives. Only the members the app calls are present.
 */
public class PushManager {

	private static final String TAG = "PushManager(stand-in)";
	private static String apiKey;
	private static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<Integer, CustomPushNotificationBuilder>();

	public static synchronized void startWork(Context context, int loginType, String key) {
		apiKey = key;
		Log.i(TAG, "startWork loginType=" + loginType + " apiKey=" + key + " (no push service here)");
	}

	public static synchronized void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		builders.put(id, builder);
		Log.i(TAG, "setNotificationBuilder " + id + " " + builder);
	}
}
