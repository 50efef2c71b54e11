/*
 * Subclass of WSIMapSupportSettingsImpl that adds no behaviour. Its constructor forwards the
 * context and settings manager unchanged.
 */
package com.belronor.android.framework.map;

import android.content.Context;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

public class WSIAppMapSupportSettingsImpl extends WSIMapSupportSettingsImpl {

	public WSIAppMapSupportSettingsImpl(final Context context,
										final WSIMapSettingsManager settingsManager) {
		super(context, settingsManager);
	}

}
