/*
 * Answers what the splash screen needs for a sponsor image: whether one is configured, the URL to
 * fetch, and how long it stays up, in milliseconds.
 */
package com.belronor.android.framework.app.settings.sponsor;

import com.belronor.android.framework.app.settings.WSIAppSettings;

/**
 * The sponsor image shown on the splash screen (<SponsorImage>).
 */
public interface WSIAppSponsorImageSettings extends WSIAppSettings {

	/**
	 * True when the configuration gives a sponsor image to show.
	 */
	boolean sponsorImageSettingsInitialized();

	String getSponsorImageUrl();

	/**
	 * How long the image stays on screen, in milliseconds.
	 */
	int getSponsorImageDisplayTime();
}
