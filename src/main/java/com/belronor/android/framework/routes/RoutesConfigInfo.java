package com.belronor.android.framework.routes;

import android.content.pm.ApplicationInfo;

/**
 * Debug switch of the routes code. It follows the debuggable flag of the running application.
 */
public class RoutesConfigInfo {

	public static boolean DEBUG = false;

	public static void updateDebugState(ApplicationInfo appInfo) {
		DEBUG = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}
}
