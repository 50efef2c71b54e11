/*
 * Exposes the analytics entries as a Set, where AnalyticsSettings equality makes duplicate
 * type-and-parameter pairs count once.
 */
package com.belronor.android.framework.app.settings.analytics;

import com.belronor.android.framework.app.settings.WSIAppSettings;

import java.util.Set;

public interface WSIAppAnalyticsSettings extends WSIAppSettings {

    Set<AnalyticsSettings> getAnalyticsSettings();
}
