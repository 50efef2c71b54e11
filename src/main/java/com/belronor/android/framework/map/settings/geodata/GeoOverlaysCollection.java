/*
 * Insertion-ordered map of geo overlays, whose add and delete helpers derive the key from the
 * overlay itself.
 */
package com.belronor.android.framework.map.settings.geodata;

import java.util.LinkedHashMap;

/**
 * Geo overlays keyed by overlay identifier, in configuration order.
 */
public class GeoOverlaysCollection extends LinkedHashMap<String, GeoOverlay> {

	private static final long serialVersionUID = -4367455003208420375L;

	/**
	 * Adds the overlay under its identifier, replacing one with the same identifier.
	 */
	public GeoOverlay add(final GeoOverlay overlay) {
		return put(overlay.getOverlayIdentifier(), overlay);
	}

	/**
	 * Removes whatever overlay has the same identifier and returns it, or null.
	 */
	public GeoOverlay delete(final GeoOverlay overlay) {
		return remove(overlay.getOverlayIdentifier());
	}
}
