package com.belronor.android.framework.map.settings.features;

import com.belronor.android.framework.map.settings.WSIMapSettings;

import java.util.List;

/**
 * The features the configuration switches on or off (<Features> section).
 */
public interface WSIMapFeaturesSettings extends WSIMapSettings {

	/**
	 * Stores the feature, replacing one of the same name.
	 */
	void putFeature(Feature feature);

	/**
	 * Returns the feature sold under the product id, or null.
	 */
	Feature getFeatureByProductID(String productID);

	/**
	 * Unknown feature names count as disabled.
	 */
	boolean isFeatureEnabled(String featureName);

	/**
	 * Overlay ids of the features awaiting purchase confirmation.
	 */
	List<String> getAllPurchasableOverlayIDs();

	/**
	 * Layer ids of the features awaiting purchase confirmation.
	 */
	List<String> getAllPurchasableLayerIDs();
}
