package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.os.Bundle;

import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

import java.util.List;

/**
 * Makes the content view of a geo callout from the touched overlay items and the data their
 * loader returned (null when the data type has no loader). A null result means no content can be
 * shown, and the callout is dismissed.
 */
public interface WSIMapGeoCalloutContentViewProvider {

    WSIMapGeoCalloutContentView getGeoCalloutContentView(Context context,
                                                         WSIMapSettingsManager settingsManager,
                                                         List<GeoOverlayItem> geoOverlayItemList,
                                                         Object additionalObject,
                                                         Bundle savedInstanceState);

}
