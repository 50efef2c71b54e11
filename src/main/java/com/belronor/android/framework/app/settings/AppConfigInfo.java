/*
 * Sets the shared DEBUG flag from the app's debuggable manifest flag, then passes it on to
 * fragment-manager debugging, Flurry logging and the layers and overlays debug flag. The field
 * initializer copies DEBUG only when the class loads, so that flag follows the manifest only after
 * updateDebugState runs.
 */
package com.belronor.android.framework.app.settings;

import android.content.pm.ApplicationInfo;
import android.support.v4.app.FragmentManagerHelper;

import com.flurry.android.FlurryAgent;
import com.belronor.android.framework.map.settings.MapConfigInfo;

public class AppConfigInfo extends MapConfigInfo {
    
	public static boolean DEBUG_LAYERS_AND_OVERLAYS_SETTINGS = DEBUG;
	public static boolean DUMP_OMNITURE_ANALYTICS_DATA = false;
	
	public static void updateDebugState(ApplicationInfo appInfo) {
		DEBUG = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		FragmentManagerHelper.updateFragmentManagerDebug();
		FlurryAgent.setLogEnabled(DEBUG);
		DEBUG_LAYERS_AND_OVERLAYS_SETTINGS = DEBUG;
	}
}
