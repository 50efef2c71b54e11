// Stand-in for the SessionM SDK's com.sessionm.api.SessionM, the rewards service the app reports user
// actions to. It reaches no server: a session starts offline when an activity starts and stops when
// the last one stops, telling the listener; logged actions are kept in memory, where the app can read
// them back, and the user never earns an achievement. Only the members the app calls.
package com.sessionm.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class SessionM {

	public enum State {
		STOPPED, STARTING, STARTED_ONLINE, STARTED_OFFLINE
	}

	public enum ActivityType {
		ACHIEVEMENT, PORTAL, INTRODUCTION
	}

	private static SessionM sInstance;

	private SessionListener mListener;
	private State mState = State.STOPPED;
	private int mStartedActivities;
	private final User mUser = new User();
	private final List<String> mLoggedActions = new ArrayList<String>();
	private ActivityType mPresentedActivity;

	protected SessionM() {
	}

	public static synchronized SessionM getInstance() {
		if (sInstance == null) {
			sInstance = new SessionM();
		}
		return sInstance;
	}

	public synchronized void setSessionListener(SessionListener listener) {
		mListener = listener;
	}

	public synchronized SessionListener getSessionListener() {
		return mListener;
	}

	public void onActivityStart(Activity activity) {
		boolean started;
		synchronized (this) {
			mStartedActivities++;
			started = (mState == State.STOPPED);
			if (started) {
				// Goes straight to STARTED_OFFLINE, so STARTING and STARTED_ONLINE never occur,
				// unlike a session the SDK opens with its server.
				mState = State.STARTED_OFFLINE;
			}
		}
		if (started) {
			notifyStateChanged();
		}
	}

	public void onActivityResume(Activity activity) {
	}

	public void onActivityPause(Activity activity) {
	}

	public void onActivityStop(Activity activity) {
		boolean stopped;
		synchronized (this) {
			if (mStartedActivities > 0) {
				mStartedActivities--;
			}
			stopped = (mStartedActivities == 0) && (mState != State.STOPPED);
			if (stopped) {
				mState = State.STOPPED;
			}
		}
		if (stopped) {
			notifyStateChanged();
		}
	}

	public synchronized State getSessionState() {
		return mState;
	}

	public synchronized void logAction(String action) {
		mLoggedActions.add(action);
	}

	/** Nothing can be shown without the service; the request is only remembered. */
	public synchronized boolean presentActivity(ActivityType type) {
		mPresentedActivity = type;
		return false;
	}

	public User getUser() {
		return mUser;
	}

	/**
	 * Only state changes are reported; this stub never calls onSessionFailed or onUserUpdated.
	 */
	private void notifyStateChanged() {
		SessionListener listener = getSessionListener();
		if (listener != null) {
			listener.onSessionStateChanged(this, getSessionState());
		}
	}

	// ---- read-back of what was recorded ----

	/** Actions in the order logged. */
	public synchronized List<String> getLoggedActions() {
		return new ArrayList<String>(mLoggedActions);
	}

	/** The last activity asked for with presentActivity, or null. */
	public synchronized ActivityType getPresentedActivity() {
		return mPresentedActivity;
	}

	public synchronized void clearLoggedActions() {
		mLoggedActions.clear();
	}
}
