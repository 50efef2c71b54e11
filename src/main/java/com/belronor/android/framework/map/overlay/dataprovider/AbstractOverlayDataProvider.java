/*
 * Base for overlay data providers: it fills a request Bundle with the layer IDs and geo-feature
 * IDs that the settings manager has configured for this provider's alias, and it hands out the
 * data helper given at construction. The Bundle keys are prefixed with the runtime subclass's
 * simple name, so two subclasses writing into one Bundle do not overwrite each other's entries.
 * Equality and hash code rest only on the alias. The Parcelable part writes nothing to the parcel.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;
import android.os.Parcel;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;

import java.util.Set;

abstract class AbstractOverlayDataProvider implements ITilesDataProvider, IGeoDataProvider {
	//======================================================================================================================
	// Fields

	protected final String mTag = this.getClass().getSimpleName();

	/**
	 * For a subclass whose simple name is Foo, this key is "Foo_configured_layer_ids". mTag must
	 * be declared above these keys, because field initialisers run in textual order.
	 */
	protected final String PARAM_CONFIGURED_LAYER_IDS      = mTag + "_configured_layer_ids";
	protected final String PARAM_CONFIGURED_GEO_FEATURE_IDS = mTag + "_configured_geo_features";

	protected final OverlayDataProvider mProviderAlias;
	protected final IOverlayDataProviderDataHelper mDataHelper;
	
	//======================================================================================================================
	// construction
	
	AbstractOverlayDataProvider(final OverlayDataProvider providerAlias, final IOverlayDataProviderDataHelper dataHelper) {
		mProviderAlias = providerAlias;
		mDataHelper    = dataHelper;
	}

	//======================================================================================================================
	// ITilesDataProvider
	
	@Override
	public void putTileMapsRequestParams(final Bundle resultWrapper, final WSIMapSettingsManager settingsManager) throws XmlParseException, ConnectionException {
		// Asks the raster-layer settings for the layer IDs configured for this alias. The set is
		// flattened to an array because Bundle stores String arrays, not sets, and an empty set
		// gives an empty array.
		final Set<String> configuredLayerIds = settingsManager.getSettings(WSIMapRasterLayerOverlaySettings.class).getConfiguredDataProviderLayerIDs(mProviderAlias);

		resultWrapper.putStringArray(PARAM_CONFIGURED_LAYER_IDS, configuredLayerIds.toArray(new String[configuredLayerIds.size()]));
	}	
	
	//======================================================================================================================
	// IGeoDataProvider

	@Override
	public void putGeoFeaturesRequestParams(final Bundle resultWrapper, final WSIMapSettingsManager settingsManager) throws XmlParseException, ConnectionException {
		// Same pattern as for layer IDs, but it reads the geo-data settings and writes under its
		// own key, so both calls can fill the same Bundle.
		final Set<String> configuredGeoFeatures = settingsManager.getSettings(WSIMapGeoDataOverlaySettings.class).getConfiguredGeoFeatureIds(mProviderAlias);

		resultWrapper.putStringArray(PARAM_CONFIGURED_GEO_FEATURE_IDS, configuredGeoFeatures.toArray(new String[configuredGeoFeatures.size()]));
	}

	//======================================================================================================================

	@Override
	public IOverlayDataProviderDataHelper getDataHelper() {
		return mDataHelper;
	}	
	
	@Override
	public boolean isFutureDisplayModeSupported() {
		return false;
	}
	
	//======================================================================================================================
	// Parcelable 

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Nothing to write.
	}
	
	//======================================================================================================================

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the alias feeds the hash, which matches equals. A null alias gives 31 * 1 + 0 = 31.
		result = prime * result + ((mProviderAlias == null) ? 0 : mProviderAlias.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The classes must match exactly, so two different subclasses with the same alias are
		// never equal.
		if (getClass() != obj.getClass())
			return false;
		final AbstractOverlayDataProvider other = (AbstractOverlayDataProvider) obj;
		// Aliases are compared by reference, not with equals().
		if (mProviderAlias != other.mProviderAlias) {
			return false;
		}
		return true;
	}
}
