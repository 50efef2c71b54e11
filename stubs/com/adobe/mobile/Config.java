// Stand-in for the Adobe Mobile SDK's com.adobe.mobile.Config. It keeps the settings it is given and
// whether lifecycle data is being collected, where the app can read them back; nothing is sent.
package com.adobe.mobile;

import android.content.Context;

public final class Config {

	private static Context sContext;
	private static String sUserIdentifier;
	private static boolean sDebugLogging;
	private static boolean sCollectingLifecycleData;

	private Config() {
	}

	public static synchronized void setContext(Context context) {
		sContext = context;
	}

	public static synchronized void setUserIdentifier(String identifier) {
		sUserIdentifier = identifier;
	}

	public static synchronized String getUserIdentifier() {
		return sUserIdentifier;
	}

	public static synchronized void setDebugLogging(Boolean debugLogging) {
		sDebugLogging = (debugLogging != null) && debugLogging;
	}

	public static synchronized void collectLifecycleData() {
		sCollectingLifecycleData = true;
	}

	public static synchronized void pauseCollectingLifecycleData() {
		sCollectingLifecycleData = false;
	}

	// ---- read-back of what was recorded ----

	public static synchronized boolean isCollectingLifecycleData() {
		return sCollectingLifecycleData;
	}
}
