package com.belronor.android.framework.map;

/**
 * Base interface for parsing WSIApp XML configuration file and collecting
 * settings data about map providers.
 */
public interface WSIAppSettingsParser extends WSISettingsParser {
}
