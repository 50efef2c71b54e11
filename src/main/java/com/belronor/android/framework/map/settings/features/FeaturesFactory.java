/*
 * Single entry point for building Feature objects from parsed configuration values. It chooses the
 * variant by which definition id is present, and derives a group's status from its members.
 */
package com.belronor.android.framework.map.settings.features;

import android.text.TextUtils;

import java.util.List;

/**
 * Builds features from the attributes and text of <Feature> and <IAPFeatureGroup> elements.
 */
public final class FeaturesFactory {

	private FeaturesFactory() {
		// Forbid instantiation
	}

	/**
	 * A layer definition id makes a layer feature; otherwise an overlay definition id makes an
	 * overlay feature; with neither the feature is a plain switch.
	 *
	 * @param statusText text of the element, read by {@link FeatureStatus#fromString(String)}
	 */
	public static Feature createFeature(final String name, final String statusText,
			final String productId, final String layerDefinitionId, final String overlayDefinitionId) {
		final FeatureStatus status = FeatureStatus.fromString(statusText);
		// TextUtils.isEmpty treats null and "" alike, so an empty attribute does not make a layer
		// feature. When both ids are given, the layer id wins.
		if (!TextUtils.isEmpty(layerDefinitionId)) {
			return new Feature.FeatureAdditionalLayer(name, status, productId, layerDefinitionId);
		}
		if (!TextUtils.isEmpty(overlayDefinitionId)) {
			return new Feature.FeatureAdditionalOverlay(name, status, productId, overlayDefinitionId);
		}
		return new Feature(name, status, productId);
	}

	/**
	 * The group copies the member list, which the caller reuses for the next group. A group is
	 * awaiting purchase confirmation when any member is, enabled when all members are, and
	 * disabled otherwise.
	 */
	public static Feature createFeatureGroup(final String name, final String productId,
			final List<Feature> features) {
		// Starts false for an empty list, so a group with no members is DISABLED rather than
		// vacuously ENABLED.
		boolean allEnabled = !features.isEmpty();
		boolean anyAwaitingPurchase = false;
		for (Feature feature : features) {
			allEnabled &= feature.isEnabled();
			anyAwaitingPurchase |= (FeatureStatus.IAPCONFIRMATION == feature.getFeatureStatus());
		}
		final FeatureStatus status;
		// Example: members ENABLED, IAPCONFIRMATION and DISABLED give IAPCONFIRMATION; ENABLED and
		// ENABLED give ENABLED; ENABLED and DISABLED give DISABLED.
		if (anyAwaitingPurchase) {
			status = FeatureStatus.IAPCONFIRMATION;
		} else if (allEnabled) {
			status = FeatureStatus.ENABLED;
		} else {
			status = FeatureStatus.DISABLED;
		}
		return new Feature.FeatureGroup(name, status, productId, features);
	}
}
