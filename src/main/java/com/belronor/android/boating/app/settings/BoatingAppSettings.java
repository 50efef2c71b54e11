/*
 * Adds a check-and-convert pair to the framework settings, so callers can test for boating skin
 * settings before using them as such.
 */
package com.belronor.android.boating.app.settings;

import com.belronor.android.boating.app.settings.skin.BoatingAppSkinSettings;
import com.belronor.android.framework.app.settings.WSIAppSettings;

public interface BoatingAppSettings extends WSIAppSettings {

	public boolean isBoatingAppSkinSettings();
	public BoatingAppSkinSettings asBoatingAppSkinSettings();

}
