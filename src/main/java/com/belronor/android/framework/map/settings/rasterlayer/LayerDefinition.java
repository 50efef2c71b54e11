/*
 * Mutable holder for one layer definition: its id, the tiles data provider and the provider's
 * parameters, which LayerID and LayerTimeDisplayMode read to find provider layer ids. Equality and
 * hashing use only the id, so two definitions with the same id but different providers or
 * parameters are equal.
 */
package com.belronor.android.framework.map.settings.rasterlayer;

import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;

import java.util.Map;

/**
 * A raster layer as defined in the map layers configuration
 * (LayerDefinitions/Layer@id/DataProvider@type/Parameters).
 */
public class LayerDefinition {

	private String mId;
	private ITilesDataProvider mDataProvider;
	private Map<String, String> mDataProviderParameters;

	public String getId() {
		return mId;
	}

	public void setId(final String id) {
		mId = id;
	}

	public ITilesDataProvider getDataProvider() {
		return mDataProvider;
	}

	public void setDataProvider(final ITilesDataProvider dataProvider) {
		mDataProvider = dataProvider;
	}

	public Map<String, String> getDataProviderParameters() {
		return mDataProviderParameters;
	}

	public void setDataProviderParameters(final Map<String, String> dataProviderParameters) {
		mDataProviderParameters = dataProviderParameters;
	}

	@Override
	public int hashCode() {
		// Derived from the id alone, like equals. Changing the id of a definition stored in a hash
		// set or map breaks its lookup.
		return (mId == null) ? 0 : mId.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		final LayerDefinition other = (LayerDefinition) obj;
		return (mId == null) ? other.mId == null : mId.equals(other.mId);
	}

	@Override
	public String toString() {
		return "LayerDefinition [" + mId + ", " + mDataProvider + ", " + mDataProviderParameters + "]";
	}
}
