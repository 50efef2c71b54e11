// Stand-in for the Google Analytics v2 SDK's com.google.analytics.tracking.android.GAServiceManager,
// which sends queued hits. There is nothing to send here: it only keeps the dispatch period.
package com.google.analytics.tracking.android;

public class GAServiceManager {

	private static GAServiceManager sInstance;

	private int mDispatchPeriod;

	private GAServiceManager() {
	}

	public static synchronized GAServiceManager getInstance() {
		if (sInstance == null) {
			sInstance = new GAServiceManager();
		}
		return sInstance;
	}

	/** Seconds between sends; 0 or less means hits are sent only on dispatch. */
	public synchronized void setDispatchPeriod(int dispatchPeriodInSeconds) {
		// Only stored: nothing here schedules sends, unlike the SDK's periodic dispatch.
		mDispatchPeriod = dispatchPeriodInSeconds;
	}

	public synchronized void dispatch() {
	}
}
