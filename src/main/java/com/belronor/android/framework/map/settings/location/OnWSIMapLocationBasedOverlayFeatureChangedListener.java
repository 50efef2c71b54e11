/*
 * Single-method callback that receives the chosen overlay feature, so an anonymous class or a
 * lambda can implement it.
 */
package com.belronor.android.framework.map.settings.location;

import com.belronor.android.framework.map.overlay.location.WSILocationBasedOverlayFeature;

/**
 * Told which location based overlay (compass, rings or none) is to be shown.
 */
public interface OnWSIMapLocationBasedOverlayFeatureChangedListener {
	void onWSIMapLocationBasedOverlayFeatureChanged(WSILocationBasedOverlayFeature feature);
}
