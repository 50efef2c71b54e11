// Stand-in for the Localytics SDK's com.localytics.android.Localytics. It uploads nothing: it keeps
// the app key, the logging switch and the sessions opened and closed by
// LocalyticsActivityLifecycleCallbacks, where the app can read them back.
package com.localytics.android;

public final class Localytics {

	private static boolean sLoggingEnabled;
	private static String sAppKey;
	private static boolean sSessionOpen;
	private static int sSessionsOpened;

	private Localytics() {
	}

	/**
	 * Only stores the flag; nothing in this stub logs, whereas the SDK then writes its log output.
	 */
	public static synchronized void setLoggingEnabled(boolean enabled) {
		sLoggingEnabled = enabled;
	}

	static synchronized void openSession(String appKey) {
		sAppKey = appKey;
		if (!sSessionOpen) {
			sSessionOpen = true;
			sSessionsOpened++;
		}
	}

	static synchronized void closeSession() {
		sSessionOpen = false;
	}

	// ---- read-back of what was recorded ----

	public static synchronized boolean isLoggingEnabled() {
		return sLoggingEnabled;
	}

	/** The key of the last session opened, or null. */
	public static synchronized String getAppKey() {
		return sAppKey;
	}

	public static synchronized boolean isSessionOpen() {
		return sSessionOpen;
	}

	public static synchronized int getSessionsOpenedCount() {
		return sSessionsOpened;
	}
}
