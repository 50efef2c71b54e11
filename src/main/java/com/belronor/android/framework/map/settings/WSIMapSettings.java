package com.belronor.android.framework.map.settings;

/**
 * Marker type of every settings object a {@link WSIMapSettingsManager} holds; settings are looked
 * up by the interface that extends this one.
 */
public interface WSIMapSettings {
}
