/*
 * Package-private callback with no arguments, so only map package classes implement it.
 */
package com.belronor.android.framework.map;

/**
 * Told after a configuration file was parsed without error.
 */
interface OnAfterSettingsParseListener {
	void onAfterSettingsParse();
}
