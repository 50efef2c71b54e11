/*
 * Models configurable features as a small class hierarchy: a plain switch plus layer, overlay and
 * group variants. Callers test the kind with the is methods and then narrow it with the matching
 * as cast. Instances are built through FeaturesFactory, since the constructors are
 * package-private, and never change after construction. copyWithNewStatus is overridden in every
 * variant, so a status update keeps that variant's extra data: the layer id, the overlay id or the
 * member list. A null status becomes DISABLED and a null product id becomes empty.
 */
package com.belronor.android.framework.map.settings.features;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A feature switched by the configuration. A feature bound to a layer definition unlocks that
 * raster layer, one bound to an overlay definition unlocks that geo overlay, and a group bundles
 * several features under one product id. Features are immutable; a status change makes a copy.
 */
public class Feature {

	private final String mFeatureName;
	private final FeatureStatus mFeatureStatus;
	private final String mProductId;

	Feature(final String featureName, final FeatureStatus featureStatus, final String productId) {
		mFeatureName = featureName;
		// A null status is read as DISABLED, the same result FeatureStatus.fromString gives for
		// missing text.
		mFeatureStatus = (featureStatus == null) ? FeatureStatus.DISABLED : featureStatus;
		// A feature without a product id compares as an empty id, never as null.
		mProductId = (productId == null) ? "" : productId;
	}

	public String getFeatureName() {
		return mFeatureName;
	}

	public FeatureStatus getFeatureStatus() {
		return mFeatureStatus;
	}

	public String getProductId() {
		return mProductId;
	}

	/**
	 * IAPCONFIRMATION does not count as enabled; only ENABLED returns true.
	 */
	public boolean isEnabled() {
		return FeatureStatus.ENABLED == mFeatureStatus;
	}

	public boolean isFeatureAdditionalLayer() {
		return false;
	}

	public boolean isFeatureAdditionalOverlay() {
		return false;
	}

	public boolean isFeatureGroup() {
		return false;
	}

	/**
	 * The cast is unchecked, so call it only after isFeatureAdditionalLayer returned true;
	 * otherwise a ClassCastException is thrown.
	 */
	public FeatureAdditionalLayer asFeatureAdditionalLayer() {
		return (FeatureAdditionalLayer) this;
	}

	public FeatureAdditionalOverlay asFeatureAdditionalOverlay() {
		return (FeatureAdditionalOverlay) this;
	}

	public FeatureGroup asFeatureGroup() {
		return (FeatureGroup) this;
	}

	/**
	 * Returns a feature equal to this one except for its status.
	 */
	public Feature copyWithNewStatus(final FeatureStatus status) {
		// Builds a plain Feature, so every subclass must override this to keep its own type and
		// extra field.
		return new Feature(mFeatureName, status, mProductId);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [" + mFeatureName + ", " + mFeatureStatus + ", " + mProductId + "]";
	}

	/**
	 * A feature that unlocks the raster layer of a layer definition.
	 */
	public static class FeatureAdditionalLayer extends Feature {

		private final String mLayerIdentifier;

		FeatureAdditionalLayer(final String featureName, final FeatureStatus featureStatus,
				final String productId, final String layerIdentifier) {
			super(featureName, featureStatus, productId);
			mLayerIdentifier = layerIdentifier;
		}

		public String getLayerIdentifier() {
			return mLayerIdentifier;
		}

		@Override
		public boolean isFeatureAdditionalLayer() {
			return true;
		}

		@Override
		public Feature copyWithNewStatus(final FeatureStatus status) {
			return new FeatureAdditionalLayer(getFeatureName(), status, getProductId(), mLayerIdentifier);
		}
	}

	/**
	 * A feature that unlocks the geo overlay of an overlay definition.
	 */
	public static class FeatureAdditionalOverlay extends Feature {

		private final String mOverlayId;

		FeatureAdditionalOverlay(final String featureName, final FeatureStatus featureStatus,
				final String productId, final String overlayId) {
			super(featureName, featureStatus, productId);
			mOverlayId = overlayId;
		}

		public String getOverlayId() {
			return mOverlayId;
		}

		@Override
		public boolean isFeatureAdditionalOverlay() {
			return true;
		}

		@Override
		public Feature copyWithNewStatus(final FeatureStatus status) {
			return new FeatureAdditionalOverlay(getFeatureName(), status, getProductId(), mOverlayId);
		}
	}

	/**
	 * Features bought together under one product id.
	 */
	public static class FeatureGroup extends Feature {

		private final List<Feature> mFeatures;

		FeatureGroup(final String featureName, final FeatureStatus featureStatus,
				final String productId, final List<Feature> features) {
			super(featureName, featureStatus, productId);
			// The caller's list is copied before it is wrapped, so later changes to that list do
			// not reach the group, and getFeatures cannot modify it. A null list throws
			// NullPointerException.
			mFeatures = Collections.unmodifiableList(new ArrayList<Feature>(features));
		}

		public List<Feature> getFeatures() {
			return mFeatures;
		}

		@Override
		public boolean isFeatureGroup() {
			return true;
		}

		@Override
		public Feature copyWithNewStatus(final FeatureStatus status) {
			// Passes the already unmodifiable member list, which the constructor copies again.
			// Members keep their own status; only the group's status changes.
			return new FeatureGroup(getFeatureName(), status, getProductId(), mFeatures);
		}
	}
}
