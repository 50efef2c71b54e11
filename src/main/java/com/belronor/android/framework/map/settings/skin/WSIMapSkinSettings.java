package com.belronor.android.framework.map.settings.skin;

import com.belronor.android.framework.map.WSIMapType;
import com.belronor.android.framework.map.settings.WSIMapSettings;

/**
 * Skin settings of the map: the map view type, read from the skin file and changed by the user.
 */
public interface WSIMapSkinSettings extends WSIMapSettings {

	WSIMapType getMapViewType();

	void setMapViewType(WSIMapType mapViewType);

	/**
	 * A newly added listener is told the current map view type at once.
	 */
	void addOnWSIMapSkinSettingsChangedListener(OnWSIMapSkinSettingsChangedListener listener);

	void removeOnWSIMapSkinSettingsChangedListener(OnWSIMapSkinSettingsChangedListener listener);
}
