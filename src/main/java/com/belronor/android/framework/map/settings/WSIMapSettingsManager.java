package com.belronor.android.framework.map.settings;

import java.util.List;

/**
 * Owns the map settings objects, one per settings interface, and fills them from the
 * configuration files.
 */
public interface WSIMapSettingsManager {

	/**
	 * Returns the settings object registered under the given interface, or null when none is.
	 */
	<T extends WSIMapSettings> T getSettings(Class<T> clazz);

	/**
	 * Creates the settings objects and parses the configuration; call once before getSettings.
	 */
	void init();

	/**
	 * Enables the feature bought under the given product id and the layer or overlay it unlocks.
	 */
	void proceedPurchasingItem(String productId);

	/**
	 * Replays {@link #proceedPurchasingItem(String)} for each product id already bought.
	 */
	void proceedAlreadyPurchasedItems(List<String> purchases);
}
