/*
 * Settings base that passes the application object to the preference-backed superclass as its
 * Context. It also keeps the object typed as WSIApp in mWsiApp, so subclasses can reach app
 * members without casting.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppSettings;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

public abstract class AbstractWSIAppSettingsImpl extends WSIAppAbstractWSIMapSettingsImpl implements
		WSIAppSettings {

	protected final WSIApp mWsiApp;

	protected AbstractWSIAppSettingsImpl(final WSIApp wsiApp,
	                                     final WSIMapSettingsManager settingsManager) {
		super(wsiApp, settingsManager);
		this.mWsiApp = wsiApp;
	}

}
