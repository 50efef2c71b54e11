// Stand-in for the HockeyApp SDK's net.hockeyapp.android.UpdateManager, which checks for newer test
// builds. This one checks nothing: it only remembers whether it is registered and for which app id.
package net.hockeyapp.android;

import android.app.Activity;

public final class UpdateManager {

	private static String sAppIdentifier;

	private UpdateManager() {
	}

	/**
	 * The activity is ignored and no update dialog is shown.
	 */
	public static synchronized void register(Activity activity, String appIdentifier) {
		sAppIdentifier = appIdentifier;
	}

	public static synchronized void unregister() {
		sAppIdentifier = null;
	}

	// ---- read-back of what was recorded ----

	/** The app id while registered, else null. */
	public static synchronized String getAppIdentifier() {
		return sAppIdentifier;
	}
}
