package com.belronor.android.framework.map.settings.skin;

import com.belronor.android.framework.map.WSIMapType;

/**
 * Told when the map view type changes.
 */
public interface OnWSIMapSkinSettingsChangedListener {
	void onWSIMapMapViewTypeChanged(WSIMapType mapViewType);
}
