/*
 * Holds a single global, mutable debug flag that stays false until updateDebugState is called.
 */
package com.belronor.android.framework.map.settings;

import android.content.pm.ApplicationInfo;

/**
 * Debug switch of the map framework. It follows the debuggable flag of the running application.
 */
public class MapConfigInfo {

	public static boolean DEBUG = false;

	/**
	 * Turns debug logging on for debuggable builds and off for the others.
	 */
	public static void updateDebugState(ApplicationInfo appInfo) {
		// FLAG_DEBUGGABLE is a single bit of flags, so the masked result is nonzero only when that
		// bit is set.
		DEBUG = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}
}
