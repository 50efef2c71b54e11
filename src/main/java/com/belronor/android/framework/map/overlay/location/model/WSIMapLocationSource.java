package com.belronor.android.framework.map.overlay.location.model;

/**
 * WSI specific interface of a source of the location shown on the map; the application supplies
 * it through the map's location source provider.
 *
 */
public interface WSIMapLocationSource {

	/**
	 * @return the current location; <b>null</b> if none is known yet.
	 */
	WSIMapLocation getCurrentWSIMapLocation();

	/**
	 * Asks the source to obtain the location; listeners are told once it is available.
	 *
	 */
	void initiateWSIMapLocationUpdate();

	/**
	 * Registers a listener to be told of new locations.
	 *
	 * @param listener : the listener to add.
	 *
	 */
	void addOnWSIMapLocationChangedListener(final OnWSIMapLocationChangedListener listener);

	/**
	 * Unregisters a listener added with
	 * {@link #addOnWSIMapLocationChangedListener(OnWSIMapLocationChangedListener)}.
	 *
	 * @param listener : the listener to remove.
	 *
	 */
	void removeOnWSIMapLocationChangedListener(final OnWSIMapLocationChangedListener listener);

}
