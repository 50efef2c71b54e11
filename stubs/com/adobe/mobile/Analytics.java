// Stand-in for the Adobe Mobile SDK's com.adobe.mobile.Analytics. It sends nothing: each trackState
// and trackAction call is kept in memory with a copy of its context data, where the app can read it
// back.
package com.adobe.mobile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Analytics {

	/** One recorded call. */
	public static final class Hit {

		/** True for trackAction, false for trackState. */
		public final boolean action;
		public final String name;
		public final Map<String, Object> contextData;

		Hit(boolean action, String name, Map<String, Object> contextData) {
			this.action = action;
			this.name = name;
			this.contextData = contextData;
		}
	}

	private static final List<Hit> sHits = new ArrayList<Hit>();

	private Analytics() {
	}

	public static void trackState(String state, Map<String, Object> contextData) {
		record(false, state, contextData);
	}

	public static void trackAction(String action, Map<String, Object> contextData) {
		record(true, action, contextData);
	}

	private static synchronized void record(boolean action, String name, Map<String, Object> contextData) {
		sHits.add(new Hit(action, name, (contextData != null)
				? new HashMap<String, Object>(contextData) : new HashMap<String, Object>()));
	}

	// ---- read-back of what was recorded ----

	public static synchronized List<Hit> getHits() {
		return new ArrayList<Hit>(sHits);
	}

	public static synchronized void clearHits() {
		sHits.clear();
	}
}
