// Stand-in for the HockeyApp SDK's net.hockeyapp.android.CrashManagerListener: what CrashManager asks
// and tells about crash reports. Only the members the app overrides.
package net.hockeyapp.android;

public abstract class CrashManagerListener {

	/** True to send pending reports without asking the user. */
	public boolean shouldAutoUploadCrashes() {
		return false;
	}

	public void onCrashesSent() {
	}

	public void onCrashesNotSent() {
	}
}
