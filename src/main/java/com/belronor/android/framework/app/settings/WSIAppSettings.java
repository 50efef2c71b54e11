/*
 * App settings interface declaring nothing beyond the map settings it extends.
 */
package com.belronor.android.framework.app.settings;

import com.belronor.android.framework.map.settings.WSIMapSettings;

public interface WSIAppSettings extends WSIMapSettings {
}
