// Stand-in for the HockeyApp SDK's net.hockeyapp.android.CrashManager, which uploads crash reports
// left by an earlier run. This one keeps no crash reports, so there is never anything to send: it
// only remembers the app id it was registered with.
package net.hockeyapp.android;

import android.content.Context;

public final class CrashManager {

	private static String sAppIdentifier;

	private CrashManager() {
	}

	/**
	 * The listener and context are ignored; no listener callback ever fires.
	 */
	public static synchronized void register(Context context, String appIdentifier, CrashManagerListener listener) {
		sAppIdentifier = appIdentifier;
	}

	// ---- read-back of what was recorded ----

	public static synchronized String getAppIdentifier() {
		return sAppIdentifier;
	}
}
