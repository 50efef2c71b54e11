/*
 * Subclass of WSIMapSkinSettingsImpl with no own state. The constructor passes the context and
 * settings manager through.
 */
package com.belronor.android.framework.map;

import android.content.Context;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

public class WSIAppMapSkinSettingsImpl extends WSIMapSkinSettingsImpl {

	public WSIAppMapSkinSettingsImpl(final Context context,
									 final WSIMapSettingsManager settingsManager) {
		super(context, settingsManager);
	}

}
