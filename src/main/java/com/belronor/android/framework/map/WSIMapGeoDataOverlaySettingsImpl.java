/*
 * Holds the geo overlay configuration and each overlay's on or off state. Parsing happens in two
 * stages. First, the inner parser and the package setters store raw results under the write lock.
 * Then initGeoOverlays() reads those results under the read lock, separates identifiable overlays
 * from unidentifiable ones, and fills the published holders and the per-provider feature id map.
 * The on state is kept in SharedPreferences under a key built from the overlay identifier. Reads
 * combine that stored value with the configuration defaults, and writes notify the registered
 * listeners synchronously.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.sax.Element;
import android.util.Log;

import com.belronor.android.framework.map.overlay.dataprovider.IGeoDataProvider;
import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataProvider;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.features.WSIMapFeaturesSettings;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayCategory;
import com.belronor.android.framework.map.settings.geodata.GeoOverlaysCollection;
import com.belronor.android.framework.map.settings.geodata.GeoOverlaysGroup;
import com.belronor.android.framework.map.settings.geodata.GeoOverlaysGroupsHolder;
import com.belronor.android.framework.map.settings.geodata.OverlayDefinition;
import com.belronor.android.framework.map.settings.geodata.PolygonOverlayStyle;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettingsChangeListener;
import com.belronor.android.framework.map.settings.geodata.WarningStyleSettings;
import com.belronor.android.framework.map.settings.geodata.WarningTypeSelector;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.xml.sax.Attributes;

/**
 * Implementation of the {@link WSIMapGeoDataOverlaySettings} interface. Parses the <Overlays>
 * groups of the settings xml; the additional overlays of raster layers are handed over by the
 * raster layer parser. Which overlays the user turned on, and in which category, is stored in the
 * SharedPreferences.
 */
public class WSIMapGeoDataOverlaySettingsImpl extends AbstractWSIMapSettingsImpl implements
		WSIMapGeoDataOverlaySettings {

	/**
	 * Feature name that isEWSDExtendedCalloutFeatureEnabled looks up in WSIMapFeaturesSettings.
	 */
	private static final String EWSD_EXTENDED_CALLOUT_FEATURE_NAME = "EWSDExtendedCallout";

	/**
	 * Key prefix for each overlay. The stored value is STATE_DISABLED, STATE_ENABLED, or the
	 * identifier of the chosen category for category-based overlays.
	 */
	private static final String PREFIX_GEO_OVERLAY_STATE = "[geo_overlay_state]overlay_id_";
	/** Stored for an overlay turned off by the user. */
	private static final String STATE_DISABLED = "[disabled]";
	/** Stored for an overlay without categories turned on by the user. */
	private static final String STATE_ENABLED = "[enabled]";

	/**
	 * Guards only the three mParsed fields, which the parser callbacks write and initGeoOverlays
	 * reads. The published holders below are not covered by this lock.
	 */
	private final ReadWriteLock mInstanceStateLock = new ReentrantReadWriteLock();
	/**
	 * Raw groups from the last settings file that contained <Overlays>. Stays null until such a
	 * file is parsed.
	 */
	private List<GeoOverlaysGroup> mParsedGeoOverlaysGroups;
	/**
	 * Raw additional overlays of the map layers and of the base map layers. Either set may stay
	 * null, and initGeoOverlays skips a null set.
	 */
	private Set<GeoOverlay> mParsedMapLayersAdditionalOverlays;
	private Set<GeoOverlay> mParsedBaseMapLayersAdditionalOverlays;

	private final WSIMapLayerDefinitionProvider mMapLayerDefinitionProvider;
	/**
	 * The published holders are filled only by initGeoOverlays. The getters return these live
	 * objects, not copies.
	 */
	private final GeoOverlaysGroupsHolder mGeoOverlays = new GeoOverlaysGroupsHolder();
	private final GeoOverlaysCollection mAdditionalGeoOverlays = new GeoOverlaysCollection();
	private final GeoOverlaysCollection mUnidentifiableGeoOverlays = new GeoOverlaysCollection();
	private final GeoOverlaysCollection mUnidentifiableAdditionalGeoOverlays = new GeoOverlaysCollection();
	/**
	 * Feature ids of every identifiable overlay, keyed by data provider. Each provider's data
	 * helper decides how an id is inserted.
	 */
	private final Map<OverlayDataProvider, Set<String>> mConfiguredGeoFeatureIds =
			new EnumMap<OverlayDataProvider, Set<String>>(OverlayDataProvider.class);
	/**
	 * Insertion-ordered, so listeners are called in registration order. The set itself is the
	 * monitor for add, remove and notify.
	 */
	private final Set<WSIMapGeoDataOverlaySettingsChangeListener> mChangeListeners =
			new LinkedHashSet<WSIMapGeoDataOverlaySettingsChangeListener>();
	private final WarningStyleSettings mWarningStyleSettings = new WarningStyleSettings();

	WSIMapGeoDataOverlaySettingsImpl(final Context context,
			final WSIMapSettingsManager settingsManager,
			final WSIMapLayerDefinitionProvider mapLayerDefinitionProvider) {
		super(context, settingsManager);
		mMapLayerDefinitionProvider = mapLayerDefinitionProvider;
	}

	////////////////////////////////////////////////////////////////////////////
	// Interface WSIMapGeoDataOverlaySettings Methods
	////////////////////////////////////////////////////////////////////////////

	@Override
	public void addWSIMapGeoDataOverlaySettingsChangeListener(final WSIMapGeoDataOverlaySettingsChangeListener newListener) {
		// Shares its monitor with notifyGeoDataOverlaySettingsChanged, so an add from another
		// thread waits until a notification round ends. Adding the same listener twice keeps it
		// once.
		synchronized (mChangeListeners) {
			mChangeListeners.add(newListener);
		}
	}

	@Override
	public void removeWSIMapGeoDataOverlaySettingsChangeListener(final WSIMapGeoDataOverlaySettingsChangeListener listener) {
		synchronized (mChangeListeners) {
			mChangeListeners.remove(listener);
		}
	}

	@Override
	public GeoOverlaysGroupsHolder getGeoOverlays() {
		// Empty until initGeoOverlays has run.
		return mGeoOverlays;
	}

	@Override
	public GeoOverlaysCollection getAdditionalGeoOverlays() {
		return mAdditionalGeoOverlays;
	}

	@Override
	public GeoOverlaysCollection getUnidentifiableGeoOverlays() {
		return mUnidentifiableGeoOverlays;
	}

	@Override
	public GeoOverlaysCollection getUnidentifiableAdditionalGeoOverlays() {
		return mUnidentifiableAdditionalGeoOverlays;
	}

	/**
	 * What the user chose wins; an overlay never switched by the user is on when the
	 * configuration turns it on by default. A category based overlay is on when its enabled
	 * category is not the "None" one. Unknown overlays are off.
	 */
	@Override
	public boolean isOverlayEnabled(final String geoOverlayId) {
		// Resolves the id through getGeoOverlay, so additional overlays of raster layers count as
		// well.
		final GeoOverlay overlay = getGeoOverlay(geoOverlayId);
		if (overlay == null) {
			return false;
		}
		if (overlay.isCategoryBased()) {
			final GeoOverlayCategory category = getEnabledGeoOverlayCategory(overlay);
			// For example, a stored STATE_DISABLED maps to NONE and gives false. Nothing stored
			// and no default category also gives NONE, so false.
			return (category != null) && !GeoOverlayCategory.NONE.equals(category);
		}
		// For an overlay without categories, any stored value other than STATE_DISABLED counts as
		// on.
		final String state = mPrefs.getString(getStatePrefsKey(overlay), null);
		if (state == null) {
			return overlay.isOnByDefault();
		}
		return !STATE_DISABLED.equals(state);
	}

	/**
	 * Stores the choice and tells the listeners. Turning a category based overlay on needs the
	 * category to show; without one its default category (or first real one) is used.
	 */
	@Override
	public void setGeoOverlayEnabled(final GeoOverlay geoOverlay, final boolean enabled,
			final GeoOverlayCategory radarCategoryWhereGeoOverlayShouldBeEnabled) {
		// Stays null for an overlay without categories, and listeners receive null in that case.
		GeoOverlayCategory category = null;
		final String state;
		if (!enabled) {
			state = STATE_DISABLED;
			if (geoOverlay.isCategoryBased()) {
				// Turning a category-based overlay off reports NONE to the listeners as its
				// category.
				category = GeoOverlayCategory.NONE;
			}
		} else if (geoOverlay.isCategoryBased()) {
			category = radarCategoryWhereGeoOverlayShouldBeEnabled;
			// A NONE request is treated as no request. For example, asking for NONE on an overlay
			// whose default is category A stores A's identifier.
			if ((category == null) || GeoOverlayCategory.NONE.equals(category)) {
				category = getFirstRealCategory(geoOverlay);
			}
			// When the overlay has no category other than NONE, the stored state falls back to
			// STATE_DISABLED.
			state = (category == null) ? STATE_DISABLED : category.getOverlayIdentifier();
		} else {
			state = STATE_ENABLED;
		}
		// Stored before the hook and the listeners are called.
		putPreference(getStatePrefsKey(geoOverlay), state);
		if (enabled) {
			// Called only when enabling; subclasses override the empty hook.
			onGeoOverlayEnabled(geoOverlay);
		}
		notifyGeoDataOverlaySettingsChanged(geoOverlay, category, enabled);
	}

	@Override
	public boolean isGeoOverlayIdentifiable(final GeoOverlay overlay) {
		// Without an identifier the overlay cannot be found by id, so it counts as unidentifiable.
		if ((overlay == null) || (overlay.getOverlayIdentifier() == null)) {
			return false;
		}
		if (overlay.isCategoryBased()) {
			// Every category must be identifiable: NONE always is, and other categories need a
			// definition. A category-based overlay with an empty category list therefore passes.
			for (GeoOverlayCategory category : overlay.getCategories()) {
				if (!isGeoOverlayCategoryIdentifiable(category)) {
					return false;
				}
			}
			return true;
		}
		// An overlay without categories needs its own definition.
		return overlay.getOverlayDefinition() != null;
	}

	/**
	 * The category stored for the overlay, else its default category; null for an overlay without
	 * categories.
	 */
	@Override
	public GeoOverlayCategory getEnabledGeoOverlayCategory(final GeoOverlay overlay) {
		if ((overlay == null) || !overlay.isCategoryBased()) {
			return null;
		}
		// For example, a stored STATE_DISABLED gives NONE. A stored id that matches none of the
		// categories falls through to the default below.
		final String state = mPrefs.getString(getStatePrefsKey(overlay), null);
		if (state != null) {
			if (STATE_DISABLED.equals(state)) {
				return GeoOverlayCategory.NONE;
			}
			for (GeoOverlayCategory category : overlay.getCategories()) {
				if (state.equals(category.getOverlayIdentifier())) {
					return category;
				}
			}
		}
		// For a category-based overlay the result is never null; with no stored value and no
		// default category it is NONE.
		return (overlay.getDefaultCategory() != null) ? overlay.getDefaultCategory() : GeoOverlayCategory.NONE;
	}

	@Override
	public boolean isGeoOverlayCategoryIdentifiable(final GeoOverlayCategory category) {
		// NONE counts as identifiable without any definition; any other category needs one.
		return (category != null)
				&& (GeoOverlayCategory.NONE.equals(category) || (category.getOverlayDefinition() != null));
	}

	/**
	 * Looks among the overlay groups, then among the additional overlays of raster layers.
	 */
	@Override
	public GeoOverlay getGeoOverlay(final String overlayId) {
		// Group overlays take precedence when the same id also exists among the additional
		// overlays.
		GeoOverlay overlay = mGeoOverlays.getGeoOverlay(overlayId);
		if (overlay == null) {
			overlay = mAdditionalGeoOverlays.get(overlayId);
		}
		return overlay;
	}

	@Override
	public Set<String> getConfiguredGeoFeatureIds(final OverlayDataProvider overlayDataProvider) {
		// Returns null, not an empty set, for a provider with no configured ids.
		return mConfiguredGeoFeatureIds.get(overlayDataProvider);
	}

	@Override
	public boolean isEWSDExtendedCalloutFeatureEnabled() {
		// Asks the features settings on every call, so the result follows their current state.
		return mSettingsManager.getSettings(WSIMapFeaturesSettings.class).isFeatureEnabled(
				EWSD_EXTENDED_CALLOUT_FEATURE_NAME);
	}

	@Override
	public PolygonOverlayStyle getWarningStyle(final WarningTypeSelector selector) {
		return mWarningStyleSettings.getStyle(selector);
	}

	@Override
	public WSISettingsParser createParser() {
		// Each call creates a new parser with its own local group list, which writes into this
		// instance's fields under its lock.
		return new WSIGeoOverlaysGroupsParser();
	}

	////////////////////////////////////////////////////////////////////////////
	// Package Methods
	////////////////////////////////////////////////////////////////////////////

	void setParsedMapLayersAdditionalOverlays(final Set<GeoOverlay> overlays) {
		try {
			mInstanceStateLock.writeLock().lock();
			// Replaces any earlier set rather than merging. initGeoOverlays reads it later under
			// the read lock.
			mParsedMapLayersAdditionalOverlays = overlays;
		} finally {
			mInstanceStateLock.writeLock().unlock();
		}
	}

	void setParsedBaseMapLayersAdditionalOverlays(final Set<GeoOverlay> overlays) {
		try {
			mInstanceStateLock.writeLock().lock();
			// Replaces any earlier set, the same way as the map layers setter.
			mParsedBaseMapLayersAdditionalOverlays = overlays;
		} finally {
			mInstanceStateLock.writeLock().unlock();
		}
	}

	/**
	 * Builds the published overlay sets from the last parse: overlays that cannot be identified
	 * are set aside, and the geo feature ids of the others are collected per data provider.
	 */
	void initGeoOverlays() {
		final List<GeoOverlaysGroup> groups;
		// The raw sets are copied into a local list under the read lock, so the filtering below
		// runs without holding the lock.
		final List<GeoOverlay> additionalOverlays = new ArrayList<GeoOverlay>();
		try {
			mInstanceStateLock.readLock().lock();
			// Groups are taken by reference, so the loop below edits these same group objects.
			groups = mParsedGeoOverlaysGroups;
			if (mParsedMapLayersAdditionalOverlays != null) {
				additionalOverlays.addAll(mParsedMapLayersAdditionalOverlays);
			}
			if (mParsedBaseMapLayersAdditionalOverlays != null) {
				additionalOverlays.addAll(mParsedBaseMapLayersAdditionalOverlays);
			}
		} finally {
			mInstanceStateLock.readLock().unlock();
		}
		if (groups != null) {
			for (GeoOverlaysGroup group : groups) {
				// Iterates over a copy because group.delete changes the group's overlay map during
				// the loop.
				for (GeoOverlay overlay : new ArrayList<GeoOverlay>(group.getGeoOverlays().values())) {
					if (isGeoOverlayIdentifiable(overlay)) {
						putGeoFeatureIds(overlay);
					} else {
						// An unidentifiable overlay is removed from its group and kept aside. The
						// group is still added, even if this leaves it empty.
						group.delete(overlay);
						mUnidentifiableGeoOverlays.add(overlay);
					}
				}
				// Adds to the published holders without clearing them first.
				mGeoOverlays.add(group);
			}
		}
		// Additional overlays from both layer sets pass the same check. Those that pass are
		// published and have their feature ids recorded.
		for (GeoOverlay overlay : additionalOverlays) {
			if (isGeoOverlayIdentifiable(overlay)) {
				mAdditionalGeoOverlays.add(overlay);
				putGeoFeatureIds(overlay);
			} else {
				mUnidentifiableAdditionalGeoOverlays.add(overlay);
			}
		}
		if (MapConfigInfo.DEBUG) {
			Log.d(mTag, "initGeoOverlays :: groups = " + mGeoOverlays.size() + "; unidentifiable = "
					+ mUnidentifiableGeoOverlays.keySet() + "; configuredGeoFeatureIds = " + mConfiguredGeoFeatureIds);
		}
	}

	void proceedPurchasingGeoOverlay(final String geoOverlayId) {
		// Forwards to the groups holder only; the additional overlays are not searched.
		mGeoOverlays.proceedPurchasingGeoOverlay(geoOverlayId);
	}

	////////////////////////////////////////////////////////////////////////////
	// Protected Methods
	////////////////////////////////////////////////////////////////////////////

	/** Hook for {@link #setGeoOverlayEnabled}, called when an overlay is turned on. */
	protected void onGeoOverlayEnabled(@SuppressWarnings("unused") final GeoOverlay geoOverlay) {}

	////////////////////////////////////////////////////////////////////////////
	// Private Methods
	////////////////////////////////////////////////////////////////////////////

	private String getStatePrefsKey(final GeoOverlay overlay) {
		// For example, identifier "radar" gives PREFIX_GEO_OVERLAY_STATE followed by "radar".
		return PREFIX_GEO_OVERLAY_STATE + overlay.getOverlayIdentifier();
	}

	private GeoOverlayCategory getFirstRealCategory(final GeoOverlay overlay) {
		// Returns the default category unless it is null or NONE. Otherwise returns the first
		// non-NONE category in list order, or null when every category is NONE.
		final GeoOverlayCategory defaultCategory = overlay.getDefaultCategory();
		if ((defaultCategory != null) && !GeoOverlayCategory.NONE.equals(defaultCategory)) {
			return defaultCategory;
		}
		for (GeoOverlayCategory category : overlay.getCategories()) {
			if (!GeoOverlayCategory.NONE.equals(category)) {
				return category;
			}
		}
		return null;
	}

	private void putGeoFeatureIds(final GeoOverlay overlay) {
		// For a category-based overlay each category's feature id is recorded, and the overlay's
		// own definition is not used.
		if (overlay.isCategoryBased()) {
			for (GeoOverlayCategory category : overlay.getCategories()) {
				putGeoFeatureId(category.getOverlayDefinition());
			}
		} else {
			putGeoFeatureId(overlay.getOverlayDefinition());
		}
	}

	private void putGeoFeatureId(final OverlayDefinition definition) {
		// A missing definition, provider or feature id is skipped without any message.
		if (definition == null) {
			return;
		}
		final IGeoDataProvider dataProvider = definition.getDataProvider();
		final String featureId = definition.getGeoFeatureId();
		if ((dataProvider != null) && (featureId != null)) {
			dataProvider.getDataHelper().putDataProviderGeoFeatureId(mConfiguredGeoFeatureIds, featureId);
		}
	}

	private void notifyGeoDataOverlaySettingsChanged(final GeoOverlay overlay,
			final GeoOverlayCategory category, final boolean enabled) {
		// Listeners run on the caller's thread while the set's monitor is held.
		synchronized (mChangeListeners) {
			for (WSIMapGeoDataOverlaySettingsChangeListener listener : mChangeListeners) {
				listener.onGeoDataOverlaySettingsChanged(overlay, category, enabled);
			}
		}
	}

	/**
	 * Parses every <Overlays> group of the settings xml.
	 */
	private class WSIGeoOverlaysGroupsParser extends AbstractWSISettingsParser<String> {

		/**
		 * Results of the current file are kept apart from the shared field until parsing finishes.
		 */
		private List<GeoOverlaysGroup> mLocalParsedGroups;

		@Override
		public void onBeforeSettingsParse() {
			// Reset at the start of each file so that one file's groups never mix into the next
			// file's.
			mLocalParsedGroups = null;
		}

		@Override
		public void onAfterSettingsParse() {
			// A file without <Overlays> keeps the groups of an earlier file.
			if (mLocalParsedGroups != null) {
				try {
					mInstanceStateLock.writeLock().lock();
					// Published with a single assignment under the write lock, so initGeoOverlays
					// sees either the old list or the new one.
					mParsedGeoOverlaysGroups = mLocalParsedGroups;
				} finally {
					mInstanceStateLock.writeLock().unlock();
				}
			}
		}

		@Override
		protected void initSettingsElement(final Element elementRoot) {
			// Layer definitions and feature settings are fetched when the element listeners are
			// set up, not when the elements are parsed.
			final WSISettingsParser overlaysParser = new WSISettingsAbstractGeoOverlaysParser(mContext,
					mMapLayerDefinitionProvider.getMapLayersDefinitions(),
					mSettingsManager.getSettings(WSIMapFeaturesSettings.class)) {

				@Override
				protected void onParseElementStart(final Attributes attributes) {
					super.onParseElementStart(attributes);
					// The list is created on the first <Overlays> element, so a list still null
					// afterwards means the file had none.
					if (mLocalParsedGroups == null) {
						mLocalParsedGroups = new ArrayList<GeoOverlaysGroup>();
					}
				}

				@Override
				protected void onParseElementEnd(final GeoOverlaysGroup result) {
					// Relies on onParseElementStart having created the list before any group ends.
					mLocalParsedGroups.add(result);
				}
			};
			// Only registers listeners under the given root; nothing is parsed at this point.
			overlaysParser.init(elementRoot);
		}
	}
}
