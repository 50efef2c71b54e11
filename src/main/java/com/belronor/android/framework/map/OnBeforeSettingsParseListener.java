/*
 * Package-private hook with no arguments, the counterpart of OnAfterSettingsParseListener.
 */
package com.belronor.android.framework.map;

/**
 * Told before a configuration file is parsed.
 */
interface OnBeforeSettingsParseListener {
	void onBeforeSettingsParse();
}
