package com.belronor.android.framework.app.settings.skin;

import android.graphics.drawable.Drawable;

import com.belronor.android.framework.app.settings.WSIAppSettings;

import java.util.Set;

/**
 * Interface to access some skin-related application settings.
 */
public interface WSIAppSkinSettings extends WSIAppSettings {

	/**
	 * Return set of default locations, which should be added for all users on the first application run.
	 * 
	 * @return Set<Location>
	 */
	public Set<Location> getDefaultLocations();

	/**
	 * Returns array of ZIP codes for default locations ( from {@link #getDefaultLocations()}). <BR>
	 * 
	 * @return String[]
	 */
	public String[] getDefaultLocationsZipCodes();

	/**
	 * Return Drawable to user as screen's background.
	 * 
	 * @return Drawable
	 */
	public Drawable getBackgroundImage();

	/**
	 * Return display copyright state as boolean
	 * @return boolean
	 */
	public boolean isDisplayCopyright();

	/**
	 * Return show disclaimer state as boolean.
	 *
	 * @return boolean
	 */
	public boolean showDisclaimer();

	/**
	 * Return color, which used to draw local layer on Map.
	 * 
	 * @return int - color represented as int (0xAARRGGBB) instead Color.rgb(int, int, int)
	 */
	public int getLocalLayerColor();
}
