/*
 * Public subclass that exposes WSIMapMeasurementUnitsSettingsImpl outside its package. The
 * constructor passes the context and the settings manager unchanged to the superclass.
 */
package com.belronor.android.framework.map;

import android.content.Context;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

/**
 * Makes the measurement units settings available to the app packages; adds no behaviour.
 */
public class WSIAppMapMeasurementUnitsSettingsImpl extends WSIMapMeasurementUnitsSettingsImpl {

	public WSIAppMapMeasurementUnitsSettingsImpl(final Context context, final WSIMapSettingsManager settingsManager) {
		super(context, settingsManager);
	}
}
