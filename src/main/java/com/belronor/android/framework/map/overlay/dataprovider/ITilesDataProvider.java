/*
 * Declares the tile side of an overlay provider; it is Parcelable, so it can travel in a Bundle or
 * Intent. isTilesDataExpired and loadTileMapsData both take the same providers-to-holders map, so
 * the expiry check and the loading work on holders shared across providers.
 * putTileMapsRequestParams fills the request Bundle, and getDataHelper exposes the helper that
 * keys the stored tile maps.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;
import android.os.Parcelable;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.ParseException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

import java.util.Map;

public interface ITilesDataProvider extends Parcelable {
    boolean isTilesDataExpired(Bundle params, Map<OverlayDataProvider, OverlayDataProviderDataHolder> dataProvidersDataHolders);

    void loadTileMapsData(Bundle params, Map<OverlayDataProvider, OverlayDataProviderDataHolder> dataProvidersDataHolders) throws ConnectionException, ParseException ;

    String getTileRequestUrl(int row, int column, int zoom, ITileMap daoLayer, WSIMapSettingsManager wsiMapSettingsManager);

    boolean isFutureDisplayModeSupported();

    void putTileMapsRequestParams(Bundle params, WSIMapSettingsManager wsiMapSettingsManager) throws XmlParseException, ConnectionException;

    IOverlayDataProviderDataHelper getDataHelper();
}
