/*
 * Exposes the map settings manager to whatever object holds one.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

public interface WSIMapSettingsManagerProvider {
    WSIMapSettingsManager getWSIMapSettingsManager();
}
