// Stand-in for the Flurry analytics SDK's com.flurry.android.FlurryAgent. It sends nothing: it keeps
// what it is told (open sessions, events, errors, page views) in memory, where the app can read it
// back.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

	private static boolean sLogEnabled;
	private static String sApiKey;
	private static int sOpenSessions;
	private static int sPageViews;
	private static final List<String> sEvents = new ArrayList<String>();
	private static final List<Map<String, String>> sEventParameters = new ArrayList<Map<String, String>>();
	private static final List<String> sErrors = new ArrayList<String>();

	private FlurryAgent() {
	}

	public static synchronized void setLogEnabled(boolean enabled) {
		// Only stored; the SDK turns its logcat output on or off with it.
		sLogEnabled = enabled;
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		sApiKey = apiKey;
		sOpenSessions++;
	}

	public static synchronized void onEndSession(Context context) {
		// Closes at once; the SDK ends a session only after its continue-session timeout passes
		// without a new start.
		if (sOpenSessions > 0) {
			sOpenSessions--;
		}
	}

	public static void logEvent(String eventId) {
		logEvent(eventId, null);
	}

	public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
		sEvents.add(eventId);
		sEventParameters.add((parameters != null)
				? new HashMap<String, String>(parameters) : Collections.<String, String>emptyMap());
	}

	public static synchronized void onPageView() {
		sPageViews++;
	}

	/** Kept as "errorId|message|errorClass". */
	public static synchronized void onError(String errorId, String message, String errorClass) {
		sErrors.add(errorId + "|" + message + "|" + errorClass);
	}

	// ---- read-back of what was recorded ----

	public static synchronized boolean isLogEnabled() {
		return sLogEnabled;
	}

	/** The key of the last session started, or null. */
	public static synchronized String getApiKey() {
		return sApiKey;
	}

	public static synchronized int getOpenSessionCount() {
		return sOpenSessions;
	}

	public static synchronized int getPageViewCount() {
		return sPageViews;
	}

	/** Event ids in the order logged. */
	public static synchronized List<String> getLoggedEvents() {
		return new ArrayList<String>(sEvents);
	}

	/** Parameters of each logged event, in the same order; empty when an event had none. */
	public static synchronized List<Map<String, String>> getLoggedEventParameters() {
		return new ArrayList<Map<String, String>>(sEventParameters);
	}

	public static synchronized List<String> getLoggedErrors() {
		return new ArrayList<String>(sErrors);
	}

	/** Forgets everything recorded. */
	public static synchronized void clear() {
		sApiKey = null;
		sOpenSessions = 0;
		sPageViews = 0;
		sEvents.clear();
		sEventParameters.clear();
		sErrors.clear();
	}
}
