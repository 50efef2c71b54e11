/*
 * Holds the settings of one configured raster layer; setters fill it while the configuration is
 * parsed, and the map reads it. Its identity comes from the attached LayerDefinition through the
 * LayerID created with the layer. The identifier, data provider, polling period and future support
 * therefore resolve on each call, and give null or defaults until a definition is set. Names and
 * legend images are stored per locale or per units system and chosen by fallback chains when read.
 * Subclasses signal the basemap or multi-layer kind through isBasemapLayer and isMultiLayer.
 */
package com.belronor.android.framework.map.settings.rasterlayer;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;
import com.belronor.android.framework.map.settings.Polling;
import com.belronor.android.framework.map.settings.TransparencyUnit;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.settings.MeasurementUnitsSystem;
import com.belronor.android.framework.utils.Constants;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A raster layer of the map as configured in a <RasterLayers>/<Layer> element: the layer
 * definition it draws, its localized names, legend, polling, transparency and options.
 */
public class Layer {

	/** Transparency of a layer whose configuration gives none: fully opaque. */
	private static final int DEFAULT_TRANSPARENCY = 0;

	private LayerDefinition mLayerDefinition;
	/**
	 * Keyed by language code, with null for a name given without a locale. Insertion order makes
	 * the first name given the last fallback.
	 */
	private final Map<String, String> mLocalizedNames = new LinkedHashMap<String, String>(2);
	/**
	 * Keyed by the lower-cased name of a units system, with null for a name without units. Order
	 * matters for the final fallback.
	 */
	private final Map<String, String> mLegendImageNames = new LinkedHashMap<String, String>(2);
	private Polling mPolling;
	private boolean mShowLegend;
	private boolean mShowLoop;
	private boolean mUnitDependentImage;
	/**
	 * Stays non-null unless setTransparency is passed null.
	 */
	private LayerTransparency mTransparency = new LayerTransparency(TransparencyUnit.PERCENTS, DEFAULT_TRANSPARENCY);
	private boolean mBumpMapping;
	private String mWarningText;
	private int mLogoNameResource = -1;
	private LatLng mSweepArmPosition;
	private SweepArmSpeed mSweepArmSpeed;
	private SweepArmLength mSweepArmLength;
	/**
	 * Stays -1 until the configuration sets it.
	 */
	private float mSweepArmOpaqueness = -1.0F;
	private boolean mOnByDefault;
	private Set<GeoOverlay> mAdditionalOverlays;
	/**
	 * Created with this layer and reads its definition on every call, so it reflects a later
	 * setLayerDefinition without being rebuilt.
	 */
	private final LayerID mLayerID = new LayerID(this);

	public LayerDefinition getLayerDefinition() {
		return mLayerDefinition;
	}

	public void setLayerDefinition(final LayerDefinition layerDefinition) {
		mLayerDefinition = layerDefinition;
	}

	public LayerID getLayerID() {
		return mLayerID;
	}

	/**
	 * Tiles data provider of the layer definition; null when the definition is unknown.
	 */
	public ITilesDataProvider getDataProvider() {
		return (mLayerDefinition == null) ? null : mLayerDefinition.getDataProvider();
	}

	public void putLocalizedName(final String locale, final String name) {
		mLocalizedNames.put(locale, name);
	}

	/**
	 * The name for the current language, else the one without locale, else the default
	 * language's, else the first one given.
	 */
	public String getName() {
		// Example: with names for "de" and for null, and the device in English, "en" misses, so
		// the null-keyed name is used. An empty string counts as missing at every step.
		String name = mLocalizedNames.get(Locale.getDefault().getLanguage());
		if (TextUtils.isEmpty(name)) {
			name = mLocalizedNames.get(null);
		}
		if (TextUtils.isEmpty(name)) {
			name = mLocalizedNames.get(Constants.DEFAULT_LOCALE.getLanguage());
		}
		if (TextUtils.isEmpty(name) && !mLocalizedNames.isEmpty()) {
			// With no names at all, the result is null.
			name = mLocalizedNames.values().iterator().next();
		}
		return name;
	}

	public Polling getPolling() {
		return mPolling;
	}

	public void setPolling(final Polling polling) {
		mPolling = polling;
	}

	/**
	 * Polling period of the layer's tiles as its data provider computes it from the configured
	 * polling; without a data provider it is the configured interval (-1 when none is set).
	 */
	public long getPollingInMilliseconds() {
		final ITilesDataProvider dataProvider = getDataProvider();
		if (dataProvider != null) {
			// mPolling is passed even when it is null; the data helper decides the period.
			return dataProvider.getDataHelper().getTileMapsPollingPeriod(mPolling);
		}
		return (mPolling == null) ? -1L : mPolling.getPollingIntervalInMilliseconds();
	}

	public boolean isShowLegend() {
		return mShowLegend;
	}

	public void setShowLegend(final boolean showLegend) {
		mShowLegend = showLegend;
	}

	public boolean isShowLoop() {
		return mShowLoop;
	}

	public void setShowLoop(final boolean showLoop) {
		mShowLoop = showLoop;
	}

	/**
	 * Stores a legend image name for a measurement units system (the units attribute); a name
	 * without units serves every system.
	 */
	public void setLegendImageName(final String units, final String legendImageName) {
		// Normalizes the units key with Locale.US, so " Metric " and "metric" land on one entry,
		// matching the lookup in getLegendImageName.
		mLegendImageNames.put((units == null) ? null : units.trim().toLowerCase(Locale.US), legendImageName);
	}

	/**
	 * The legend image name for the current measurement units system when the legend is unit
	 * dependent, otherwise (or when none is given for that system) the one without units, else
	 * the first one given; null when the layer has no legend image.
	 */
	public String getLegendImageName(final WSIMapMeasurementUnitsSettings measurementUnitsSettings) {
		String name = null;
		// The units system is consulted only when the layer is flagged unit dependent. Otherwise
		// the null-keyed image is used, even if per-units images exist.
		if (mUnitDependentImage && (measurementUnitsSettings != null)) {
			final MeasurementUnitsSystem units = measurementUnitsSettings.getCurrentMeasurementUnits();
			if (units != null) {
				// A constant named ABC is looked up as "abc", the same key setLegendImageName
				// stores for units text " ABC ".
				name = mLegendImageNames.get(units.name().toLowerCase(Locale.US));
			}
		}
		if (TextUtils.isEmpty(name)) {
			name = mLegendImageNames.get(null);
		}
		if (TextUtils.isEmpty(name) && !mLegendImageNames.isEmpty()) {
			name = mLegendImageNames.values().iterator().next();
		}
		return name;
	}

	public boolean isUnitDependentImage() {
		return mUnitDependentImage;
	}

	public void setUnitDependentImage(final boolean unitDependentImage) {
		mUnitDependentImage = unitDependentImage;
	}

	public LayerTransparency getTransparency() {
		return mTransparency;
	}

	public void setTransparency(final LayerTransparency transparency) {
		mTransparency = transparency;
	}

	public boolean isBumpMapping() {
		return mBumpMapping;
	}

	public void setBumpMapping(final boolean bumpMapping) {
		mBumpMapping = bumpMapping;
	}

	public String getWarningText() {
		return mWarningText;
	}

	public void setWarningText(final String warningText) {
		mWarningText = warningText;
	}

	/**
	 * Drawable id of the layer's logo, -1 when none is configured.
	 */
	public int getLogoNameResource() {
		return mLogoNameResource;
	}

	public void setLogoNameResource(final int logoNameResource) {
		mLogoNameResource = logoNameResource;
	}

	public LatLng getSweepArmPosition() {
		return mSweepArmPosition;
	}

	public void setSweepArmPosition(final LatLng sweepArmPosition) {
		mSweepArmPosition = sweepArmPosition;
	}

	public SweepArmSpeed getSweepArmSpeed() {
		return mSweepArmSpeed;
	}

	public void setSweepArmSpeed(final SweepArmSpeed sweepArmSpeed) {
		mSweepArmSpeed = sweepArmSpeed;
	}

	public SweepArmLength getSweepArmLength() {
		return mSweepArmLength;
	}

	public void setSweepArmLength(final SweepArmLength sweepArmLength) {
		mSweepArmLength = sweepArmLength;
	}

	public float getSweepArmOpaqueness() {
		return mSweepArmOpaqueness;
	}

	public void setSweepArmOpaqueness(final float sweepArmOpaqueness) {
		mSweepArmOpaqueness = sweepArmOpaqueness;
	}

	/**
	 * A layer is a sweeping radar when its configuration places the sweep arm.
	 */
	public boolean isSweepingRadarEnabled() {
		return mSweepArmPosition != null;
	}

	public boolean isOnByDefault() {
		return mOnByDefault;
	}

	public void setOnByDefault(final boolean onByDefault) {
		mOnByDefault = onByDefault;
	}

	public boolean hasAdditionalOverlays() {
		return (mAdditionalOverlays != null) && !mAdditionalOverlays.isEmpty();
	}

	public Set<GeoOverlay> getAdditionalOverlays() {
		// Returns an empty set instead of null, so callers can iterate directly; otherwise it
		// returns the stored set itself, not a copy.
		return (mAdditionalOverlays == null) ? Collections.<GeoOverlay>emptySet() : mAdditionalOverlays;
	}

	public void setAdditionalOverlays(final Set<GeoOverlay> additionalOverlays) {
		mAdditionalOverlays = additionalOverlays;
	}

	/**
	 * True when the layer definition names a forecast layer of its data provider.
	 */
	public boolean isFutureLayerSupported() {
		// Asks LayerID for the FUTURE provider id. That id is null without a definition,
		// parameters, a data provider or a forecast id.
		return null != mLayerID.getDataProviderLayerID(LayerTimeDisplayMode.FUTURE);
	}

	public boolean isBasemapLayer() {
		return false;
	}

	public boolean isMultiLayer() {
		return false;
	}

	/**
	 * The cast is unchecked and valid only when isMultiLayer returns true.
	 */
	public MultiLayer asMultiLayer() {
		return (MultiLayer) this;
	}

	@Override
	public String toString() {
		// Uses getName, so the text depends on the current locale.
		return getClass().getSimpleName() + " [" + mLayerID.getLayerIdentifier() + ", " + getName() + "]";
	}
}
