/*
 * Adds nothing to WSIMapServicesSettingsImpl. The constructor forwards the context and settings
 * manager unchanged.
 */
package com.belronor.android.framework.map;

import android.content.Context;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

public class WSIAppMapServiceSettingsImpl extends WSIMapServicesSettingsImpl {

	public WSIAppMapServiceSettingsImpl(final Context context,
										final WSIMapSettingsManager settingsManager) {
		super(context, settingsManager);
	}

}
