// Stand-in for the Google Analytics v2 SDK's com.google.analytics.tracking.android.Tracker. It sends
// nothing: each hit is kept in memory as text, where the app can read it back.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

	private final String mTrackingId;
	private boolean mStartSession;
	private final List<String> mHits = new ArrayList<String>();

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	/** The next hit starts a new session. */
	public synchronized void setStartSession(boolean startSession) {
		mStartSession = startSession;
	}

	/** Kept as "event:category|action|label|value". */
	public synchronized void sendEvent(String category, String action, String label, Long value) {
		addHit("event:" + category + "|" + action + "|" + label + "|" + value);
	}

	/** Kept as "view:appScreen". */
	public synchronized void sendView(String appScreen) {
		addHit("view:" + appScreen);
	}

	/** Kept as "exception:description|fatal". */
	public synchronized void sendException(String description, boolean fatal) {
		addHit("exception:" + description + "|" + fatal);
	}

	private void addHit(String hit) {
		// A hit sent after setStartSession(true) opens the session, as the "session:start" entry
		// before it shows.
		if (mStartSession) {
			mHits.add("session:start");
			mStartSession = false;
		}
		mHits.add(hit);
	}

	// ---- read-back of what was recorded ----

	public String getTrackingId() {
		return mTrackingId;
	}

	public synchronized List<String> getHits() {
		return new ArrayList<String>(mHits);
	}
}
