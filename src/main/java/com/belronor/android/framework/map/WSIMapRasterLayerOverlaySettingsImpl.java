/*
 * Keeps the map's raster-layer configuration and the user's choices about it. A parser from
 * createParser registers android.sax listeners for the RasterLayers, BasemapLayers and
 * LoopingRestrictions sections. It collects results in local fields and publishes them under a
 * write lock in onAfterSettingsParse. initRasterLayers, which must run afterwards, reads those
 * sets under the read lock, splits identifiable from unidentifiable layers and sets purchasable
 * layers aside. The selected map and basemap layer, the display modes, the sweeping radar grid and
 * per-layer transparency live in SharedPreferences; getters fall back to defaults and write them
 * back. Setters push a fresh RasterLayerSettings snapshot to every registered listener.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.dataprovider.OverlayDataProvider;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.Polling;
import com.belronor.android.framework.map.settings.PollingUnit;
import com.belronor.android.framework.map.settings.TransparencyUnit;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.features.WSIMapFeaturesSettings;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.GeoOverlaysGroup;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.rasterlayer.BasemapLayer;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.LayerDataDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.LayerDefinition;
import com.belronor.android.framework.map.settings.rasterlayer.LayerID;
import com.belronor.android.framework.map.settings.rasterlayer.LayerTimeDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.LayerTransparency;
import com.belronor.android.framework.map.settings.rasterlayer.LoopingRestrictions;
import com.belronor.android.framework.map.settings.rasterlayer.MultiLayer;
import com.belronor.android.framework.map.settings.rasterlayer.OnRasterLayerSettingsChangedListener;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettings;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettingsBuilder;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettingsBuilderImpl;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayers;
import com.belronor.android.framework.map.settings.rasterlayer.SweepArmLength;
import com.belronor.android.framework.map.settings.rasterlayer.SweepArmLengthUnit;
import com.belronor.android.framework.map.settings.rasterlayer.SweepArmSpeed;
import com.belronor.android.framework.map.settings.rasterlayer.SweepArmSpeedUnit;
import com.belronor.android.framework.map.settings.rasterlayer.SweepingRadarGrid;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.NetworkConnectionType;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.framework.utils.TypedWrapper;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.xml.sax.Attributes;

/**
 * Implementation of the {@link com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings} interface,
 * that is intended to manage map raster layers settings.
 * Parses raster layer sections from the settings xml and provides an access to all available raster layers.
 * User's values for raster layer settings are stored in the SharedPreferences.
 */
public class WSIMapRasterLayerOverlaySettingsImpl extends AbstractWSIMapSettingsImpl implements WSIMapRasterLayerOverlaySettings {

	/**
	 * Feature name looked up in WSIMapFeaturesSettings by isPastFutureLoopingFeatureEnabled.
	 */
	private static final String PAST_FUTURE_SWITCHING_FEATURE_NAME = "PastFutureLooping";
	/**
	 * Preference key for the looping-on-recreate flag; it reads as false until set.
	 */
	private static final String PARAM_ENABLE_LOOPING_ON_MAP_RECREATE = "param_enable_map_looping_on_recreate";

	/**
	 * Prefix joined with a layer identifier to form a per-layer transparency key, e.g. identifier
	 * "radar" gives "[layer_transparency]layer_id_radar".
	 */
	private static final String PREFIX_LAYER_TRANSPARENCY = "[layer_transparency]layer_id_";

	/**
	 * Guards only the three parse-result fields below: onAfterSettingsParse writes them, while
	 * initRasterLayers and getFrameLimitForLooping read them. The parser may run on a different
	 * thread from the readers.
	 */
	private final ReadWriteLock mInstanceStateLock = new ReentrantReadWriteLock();
	/**
	 * Raw parse output before identifiability and purchase filtering; null until a parser has
	 * published a RasterLayers section.
	 */
	private Set<Layer> mParsedMapLayers;
	private Set<Layer> mParsedBasemapLayers;
	/**
	 * Null when the last parse had no LoopingRestrictions section, which makes
	 * getFrameLimitForLooping return -1.
	 */
	private LoopingRestrictions mLoopingRestrictions;

	/**
	 * Maps a (map identifier, basemap identifier) pair to the layer getCurrentLayer returned for
	 * it, so a MultiLayer for the same pair is built and initialized once.
	 */
	private CurrentLayersCache mCurrentLayersCache = new CurrentLayersCache();

	/**
	 * Reused for every snapshot; updateRasterLayerSettings overwrites all four fields before each
	 * build().
	 */
	private final RasterLayerSettingsBuilder mRasterLayerSettingsBuilder = new RasterLayerSettingsBuilderImpl();
	/**
	 * Registration order is kept and duplicate registrations are dropped; the set also serves as
	 * the monitor for listener notification.
	 */
	private final Set<OnRasterLayerSettingsChangedListener> mOnRasterLayerSettingsChangedListeners = new LinkedHashSet<>();

	/**
	 * Supplies LayerDefinition objects by id while the parser reads LayerDefinitionId elements.
	 */
	private final WSIMapLayerDefinitionProvider mMapLayerDefinitionProvider;
	/**
	 * Identifiable map layers; getCurrentMapLayer looks these up by the identifier string stored
	 * in preferences.
	 */
	private RasterLayers mMapLayers = new RasterLayers();
	private RasterLayers mBasemapLayers = new RasterLayers();
	/**
	 * Layers whose identifier appears in the features settings' purchasable list; initRasterLayers
	 * removes them from the two visible sets until proceedPurchasingRasterLayer moves one back.
	 */
	private RasterLayers mPurchasableLayers = new RasterLayers();

	/**
	 * Layers with no identifier, or with an additional overlay the geo-data settings cannot
	 * identify; they are excluded from the visible sets.
	 */
	private Set<Layer> mUnidentifiableMapLayers = new LinkedHashSet<>();
	private Set<Layer> mUnidentifiableBasemapLayers = new LinkedHashSet<>();

	/**
	 * Per data provider, the layer IDs collected from every identifiable map and basemap layer for
	 * every LayerTimeDisplayMode.
	 */
	private Map<OverlayDataProvider, Set<String>> mConfiguredDataProviderLayerIDs = new EnumMap<>(OverlayDataProvider.class);

	/**
	 * Preference keys come from string resources so they match the keys used elsewhere, e.g. in
	 * preference screens.
	 */
	private final String mLayerKey;
	private final String mBasemapLayerKey;
	private final String mLayerTimeDisplayModeKey;
	private final String mLayerDataDisplayModeKey;
	private final String mSweepingRadarGridKey;

    /**
     * mContext and mPrefs come from the superclass; the keys are resolved here once, because every
     * getter and setter reads them.
     */
    WSIMapRasterLayerOverlaySettingsImpl(final Context context,
		final WSIMapSettingsManager settingsManager,
            final WSIMapLayerDefinitionProvider mapLayerDefinitionProvider) {
		super(context, settingsManager);
        mMapLayerDefinitionProvider = mapLayerDefinitionProvider;
		mLayerKey = mContext.getString(R.string.layer_type);
		mBasemapLayerKey = mContext.getString(R.string.basemap_layer_type);
		mLayerTimeDisplayModeKey = mContext.getString(R.string.layer_time_display_mode);
		mLayerDataDisplayModeKey = mContext.getString(R.string.layer_data_display_mode);
		mSweepingRadarGridKey = mContext.getString(R.string.sweeping_radar_grid);
	}

	/**
	 * Combines the current map and basemap layers into one layer. When neither is selected it
	 * returns null; when only one is, it returns that one; when both are, it returns a MultiLayer
	 * built from the pair. Results are cached under the identifier pair, e.g. map "A" with no
	 * basemap uses key ("A", ""). Calling the two current-layer getters may rewrite preferences as
	 * a side effect.
	 */
	@Override
	public Layer getCurrentLayer() {
		final Layer currentMapLayer = getCurrentMapLayer();
		final Layer currentBasemapLayer = getCurrentBasemapLayer();
		final Pair<String, String> currentLayerKey = getCurrentLayerCacheKey(currentMapLayer, currentBasemapLayer);
		Layer ret;
		if (null == currentMapLayer) {
			if (null == currentBasemapLayer) {
				ret = null;
			} else {
				ret = mCurrentLayersCache.get(currentLayerKey);
				if (null == ret) {
					ret = currentBasemapLayer;
					mCurrentLayersCache.put(currentLayerKey, currentBasemapLayer);
				}
			}
		} else {
			if (null == currentBasemapLayer) {
				ret =  mCurrentLayersCache.get(currentLayerKey);
				if (null == ret) {
					ret = currentMapLayer;
					mCurrentLayersCache.put(currentLayerKey, currentMapLayer);
				}
			} else {
				// This branch's key has both identifiers set, and only this branch stores values
				// under such keys, so the cached value is the MultiLayer put below.
				ret = (MultiLayer) mCurrentLayersCache.get(currentLayerKey);
				if (null == ret) {
					final MultiLayer multiLayer = MultiLayer.newInstance(currentMapLayer, currentBasemapLayer);
					ret = multiLayer;
					// If MultiLayer.newInstance returns null, nothing is cached, null is returned,
					// and the next call tries again.
					if (null != multiLayer) {
						multiLayer.initializeSublayers();
						mCurrentLayersCache.put(currentLayerKey, multiLayer);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Returns null when no basemap identifier is stored or "NONE" is stored. A stored identifier
	 * that is no longer among the basemap layers is replaced by the first layer flagged
	 * on-by-default, which is written back to preferences. If no layer has that flag, it returns
	 * null without writing anything.
	 */
	@Override
	public Layer getCurrentBasemapLayer() {
		Layer basemapLayer = null;
		final String baseMapLayerIdentifier = mPrefs.getString(mBasemapLayerKey, null);
		if (!"NONE".equals(baseMapLayerIdentifier) && (null != baseMapLayerIdentifier)) {
			// if NONE is selected as basemap layer, we should leave basemapLayer object uninitialized
			if ((mBasemapLayers != null) && mBasemapLayers.containsKey(baseMapLayerIdentifier)) {
				basemapLayer = mBasemapLayers.get(baseMapLayerIdentifier);
			} else {
				// There is no current layer set. Try to find default layer among basemap layers set.
				for (final Layer l : mBasemapLayers.values()) {
					if (l.isOnByDefault()) {
						basemapLayer = l;
						// Layer which was on by default now will be played as default Layer.
						updateRasterLayerPreference(null, basemapLayer, mBasemapLayerKey);
						break;
					}
				}
			}
		} // otherwise consider it as uninitialized
		return basemapLayer;
	}

	/**
	 * Resolves the stored map-layer identifier. "NONE" gives null. An exact match returns that
	 * layer. A stored value equal to some layer's backward-compatible identifier is rewritten to
	 * the current identifier and that layer is returned. Anything else, including no stored value,
	 * stores and returns the first layer other than the None layer, or null if there is none.
	 */
	@Override
	public Layer getCurrentMapLayer() {
		Layer mapLayer = null;
		final String layerIdentifier = mPrefs.getString(mLayerKey, null);
		if ("NONE".equals(layerIdentifier)) {
			// if NONE is selected as map layer, we should leave mapLayer object uninitialized
		} else {
			// Let's pick up first available layer except "None"
			for (final Layer l : mMapLayers.values()) {
				// Identity comparison works for the None layer because its id is the same interned
				// "NONE" literal that getNoneLayer assigns.
				if ("NONE" != l.getLayerDefinition().getId()) {
					mapLayer = l;
					break;
				}
			}
			// Try to initialize mapLayerIdentifier with object contained in mMapLayers.
			if ((layerIdentifier != null) && mMapLayers.containsKey(layerIdentifier)) {
				mapLayer = mMapLayers.get(layerIdentifier);
			} else {
				// If a backward compatible identifier matches, the preference is rewritten and
				// this call returns the migrated layer.
				boolean migrated = false;
				for (final Layer l : mMapLayers.values()) {
					final LayerID layerID = l.getLayerID();
					// With no stored identifier this comparison is equals(null), which is false,
					// so a missing preference falls through to the default below.
					if (layerID.getBackwardCompatibleLayerIdentifier().equals(layerIdentifier)) {
						// the stored identifier is a backward compatible one, replace it with the current identifier
						mPrefs.edit().putString(mLayerKey, layerID.getLayerIdentifier()).commit();
						mapLayer = l;
						migrated = true;
						break;
					}
				}
				if (!migrated) {
					// the first available layer now will be stored as the current layer
					updateRasterLayerPreference(null, mapLayer, mLayerKey);
				}
			}
		}
		return mapLayer;
	}

	@Override
	public RasterLayers getMapLayers() {
		return mMapLayers;
	}

	@Override
	public RasterLayers getBasemapLayers() {
		return mBasemapLayers;
	}

	/**
	 * The display-mode adjustments run before the preference changes, so their supported() checks
	 * see the previously selected layer. Each of them may notify listeners itself, so listeners
	 * can receive several snapshots for one layer switch. The hook runs last, after listeners have
	 * seen the new layer.
	 */
	@Override
	public void setCurrentMapLayer(final Layer mapRasterLayer) {
		if ((mapRasterLayer != null)
		&& !mapRasterLayer.isFutureLayerSupported()
		&& LayerTimeDisplayMode.FUTURE == getCurrentLayerTimeDisplayMode()) {
			setCurrentLayerTimeDisplayMode(LayerTimeDisplayMode.PAST);
		}	
		setCurrentLayerDataDisplayMode(LayerDataDisplayMode.STATIC);
		updateRasterLayerPreference(getCurrentMapLayer(), mapRasterLayer, mLayerKey);
		notifyRasterLayerSettings();
		onRasterLayerChanged(mapRasterLayer);
	}

	/** Hook for {@link #setCurrentMapLayer}. */
	protected void onRasterLayerChanged(@SuppressWarnings("unused") final Layer mapRasterLayer) {}

	/**
	 * Passing null stores a null string, which SharedPreferences treats as removal, so
	 * getCurrentBasemapLayer then returns null.
	 */
	@Override
	public void setCurrentBasemapLayer(final Layer basemapRasterLayer) {
		updateRasterLayerPreference(getCurrentBasemapLayer(), basemapRasterLayer, mBasemapLayerKey);
		notifyRasterLayerSettings();
	}

	/**
	 * Returns -1 when there is no current layer. The first read for a layer stores the
	 * transparency parsed from the settings xml. Later reads push the saved value into the layer
	 * object, e.g. parsed 70 and saved 40 gives a layer set to 40 and a return of 40. For a
	 * MultiLayer the key uses the MultiLayer's own identifier.
	 */
	@Override
	public int getCurrentLayerTransparency() {
		int savedCurrentLayerValue = -1;
		final Layer currentLayer = getCurrentLayer();
		if (null != currentLayer) {
			final String transparencyPrefKey = getLayerTransparencyPrefsKey(currentLayer);
			savedCurrentLayerValue = mPrefs.getInt(transparencyPrefKey, -1);
			final LayerTransparency currentLayerTransparency = currentLayer.getTransparency();
			final int currentLayerValue = currentLayerTransparency.getTransparencyValue();
			if (-1 == savedCurrentLayerValue) {
				/*
				 * if there is no saved transparency value for current layer, then we should
				 * save transparency value from currentLayer object (which is established at the
				 * application initialization step, e.g. from settings xml).
				 */
				mPrefs.edit().putInt(transparencyPrefKey, currentLayerValue).commit();
				savedCurrentLayerValue = currentLayerValue;
			} else if (currentLayerValue != savedCurrentLayerValue) {
				/*
				 *  if there is a saved transparency value for current layer then
				 *  the following checks should be done:
				 *  - check if this saved value equal to transparency value
				 *  	from the current layer object
				 *  - if not equal, then set "correct" transparency value from
				 *  	shared preferences into
				 *  	current layer object
				 */
				currentLayerTransparency.setTransparencyValue(savedCurrentLayerValue);
			}
		}
		return savedCurrentLayerValue;
	}

	/**
	 * The value must lie within the current layer's TransparencyUnit range, e.g. with [0; 100] a
	 * value of 120 throws IllegalArgumentException. It is written to preferences and to the layer
	 * object, so a later getCurrentLayerTransparency sees them agree.
	 */
	@Override
	public void setCurrentLayerTransparency(final int percents) {
		final Layer currentLayer = getCurrentLayer();
		if (null == currentLayer) {
			/*
			 * return silently for now and don't store selected transparency,
			 *  because it will violate the behavior of the getCurrentLayerTransparency()
			 */
		} else {
			final LayerTransparency currentLayerTransparency = currentLayer.getTransparency();
			final TransparencyUnit clTransparencyUnit = currentLayerTransparency.getTransparencyUnit();
			//check input value for boundaries
			if ((clTransparencyUnit.getMinValue() > percents)
			|| (clTransparencyUnit.getMaxValue() < percents)) {
				throw new IllegalArgumentException(
				"Target transparency " + percents
				+ " is out of range [" + clTransparencyUnit.getMinValue()
				+ "; " + clTransparencyUnit.getMaxValue() + "]");
			}
			final String transparencyPrefKey = getLayerTransparencyPrefsKey(currentLayer);
			mPrefs.edit().putInt(transparencyPrefKey, percents).commit();
			currentLayerTransparency.setTransparencyValue(percents);
			notifyRasterLayerSettings();
		}
	}

	/**
	 * A missing or empty preference is treated as PAST and stored. A stored name that is not a
	 * LayerTimeDisplayMode constant makes valueOf throw IllegalArgumentException.
	 */
	@Override
	public LayerTimeDisplayMode getCurrentLayerTimeDisplayMode() {
		LayerTimeDisplayMode layerTimeDisplayMode;
		final String layerTimeDisplayModeStr = mPrefs.getString(mLayerTimeDisplayModeKey, null);
		if (TextUtils.isEmpty(layerTimeDisplayModeStr)) {
			layerTimeDisplayMode = LayerTimeDisplayMode.PAST;
			mPrefs.edit().putString(mLayerTimeDisplayModeKey, layerTimeDisplayMode.name()).commit();
		} else {
			layerTimeDisplayMode = LayerTimeDisplayMode.valueOf(layerTimeDisplayModeStr);
		}
		return layerTimeDisplayMode;
	}

	/**
	 * Null is ignored, and the mode is stored only if the mode itself reports support for the
	 * current layer under these settings; otherwise nothing changes and no listener is called.
	 */
	@Override
	public void setCurrentLayerTimeDisplayMode(final LayerTimeDisplayMode layerTimeDisplayMode) {
		if (null != layerTimeDisplayMode) {
			final Layer currentLayer = getCurrentLayer();
			if (layerTimeDisplayMode.supported(currentLayer, this)) {
				putPreference(mLayerTimeDisplayModeKey, layerTimeDisplayMode.name());
				notifyRasterLayerSettings();
			}
		}
	}

	/**
	 * A missing or empty preference defaults to STATIC and is stored; an unknown stored name makes
	 * valueOf throw.
	 */
	@Override
	public LayerDataDisplayMode getCurrentLayerDataDisplayMode() {
		LayerDataDisplayMode layerDataDisplayMode;
		final String layerDataDisplayModeStr = mPrefs.getString(mLayerDataDisplayModeKey, null);
		if (TextUtils.isEmpty(layerDataDisplayModeStr)) {
			layerDataDisplayMode = LayerDataDisplayMode.STATIC;
			putPreference(mLayerDataDisplayModeKey, layerDataDisplayMode.name());
		} else {
			layerDataDisplayMode = LayerDataDisplayMode.valueOf(layerDataDisplayModeStr);
		}
		return layerDataDisplayMode;
	}

	/**
	 * Same pattern as the time-mode setter, but support is checked against the current layer
	 * alone.
	 */
	@Override
	public void setCurrentLayerDataDisplayMode(final LayerDataDisplayMode layerDataDisplayMode) {
		if (null != layerDataDisplayMode) {
			final Layer currentLayer = getCurrentLayer();
			if (layerDataDisplayMode.supported(currentLayer)) {
				putPreference(mLayerDataDisplayModeKey, layerDataDisplayMode.name());
				notifyRasterLayerSettings();
			}
		}
	}

	/**
	 * Defaults to NONE when nothing is stored; the stored value is converted back through
	 * SweepingRadarGrid.fromName.
	 */
	@Override
	public SweepingRadarGrid getCurrentSweepingRadarGrid() {
		final String gridType = mPrefs.getString(mSweepingRadarGridKey, SweepingRadarGrid.NONE.name());
		return SweepingRadarGrid.fromName(gridType);
	}

	/**
	 * The grid is stored only when the current layer has the sweeping radar enabled.
	 * processSharedPreferenceChanged also notifies when this key changes.
	 */
	@Override
	public void setCurrentSweepingRadarGrid(final SweepingRadarGrid gridType) {
		final Layer l = getCurrentLayer();
		if ((null != l) && l.isSweepingRadarEnabled()) {
			putPreference(mSweepingRadarGridKey, gridType.name());
			notifyRasterLayerSettings();
		}
	}

	/**
	 * A newly added listener immediately receives a snapshot of the current state. This happens
	 * under the same monitor as notifyRasterLayerSettings, so it cannot interleave with a
	 * broadcast. Adding a listener that is already registered does nothing.
	 */
	@Override
	public void addOnRasterLayerSettingsChangedListener(final OnRasterLayerSettingsChangedListener listener) {
		synchronized (mOnRasterLayerSettingsChangedListeners) {
			final boolean added = mOnRasterLayerSettingsChangedListeners.add(listener);
			if (added) {
				updateRasterLayerSettings();
				listener.onRasterLayerSettingsChanged(mRasterLayerSettingsBuilder.build());
			}
		}
	}

	@Override
	public void removeOnRasterLayerSettingsChangedListener(final OnRasterLayerSettingsChangedListener listener) {
		synchronized (mOnRasterLayerSettingsChangedListeners) {
			mOnRasterLayerSettingsChangedListeners.remove(listener);
		}
	}

	/**
	 * The restriction is read under the read lock and used outside it. WIFI maps to the wifi
	 * limit, MOBILE to the mobile limit, and any other connection type also uses the wifi limit;
	 * -1 means no restrictions were parsed. Example: WIFI 20 and CELL 10 on a mobile connection
	 * gives 10.
	 */
	@Override
	public int getFrameLimitForLooping() {
		final NetworkConnectionType networkType = ServerConnectivityUtils.getConnectionType(mContext);
		final LoopingRestrictions loopingRestriction;
		try {
			mInstanceStateLock.readLock().lock();
			loopingRestriction = mLoopingRestrictions;
		} finally {
			mInstanceStateLock.readLock().unlock();
		}
		final int frameLimit;
		if (null != loopingRestriction) {
			switch (networkType) {
				case WIFI:
					frameLimit = loopingRestriction.getWifi();
					break;
				case MOBILE:
					frameLimit = loopingRestriction.getMobile();
					break;
				default:
					frameLimit = loopingRestriction.getWifi();
					break;
			}
		} else {
			frameLimit = -1;
		}
		return frameLimit;
	}

	/**
	 * Returns null for a provider that no identifiable layer configured; the returned set is the
	 * live map entry.
	 */
	@Override
	public Set<String> getConfiguredDataProviderLayerIDs(final OverlayDataProvider dataProviderAlias) {
		return mConfiguredDataProviderLayerIDs.get(dataProviderAlias);
	}

	/**
	 * Each call creates a new parser; what it parses affects this object only once its
	 * onAfterSettingsParse publishes the results.
	 */
	@Override
	public WSISettingsParser createParser() {
		return new WSIMapLayersSettingsParser();
	}

	/**
	 * Returns the live set filled by initRasterLayers.
	 */
	@Override
	public Set<Layer> getUnidentifiableMapLayers() {
		return mUnidentifiableMapLayers;
	}

	@Override
	public Set<Layer> getUnidentifiableBasemapLayers() {
		return mUnidentifiableBasemapLayers;
	}
	
	/**
	 * A layer that appears in neither unidentifiable set counts as identifiable, including one
	 * that was never parsed.
	 */
	@Override
	public boolean isLayerIdentifiable(final Layer rasterLayer) {
		return (!mUnidentifiableMapLayers.contains(rasterLayer)) && (!mUnidentifiableBasemapLayers.contains(rasterLayer));
	}

	@Override
	public boolean enableLoopingOnMapRecreate() {
		return mPrefs.getBoolean(PARAM_ENABLE_LOOPING_ON_MAP_RECREATE, false);
	}

	@Override
	public void setEnableLoopingOnMapRecreate(final boolean enable) {
		mPrefs.edit().putBoolean(PARAM_ENABLE_LOOPING_ON_MAP_RECREATE, enable).commit();
	}

	/**
	 * Delegates to the features settings using the past/future looping feature name.
	 */
	@Override
	public boolean isPastFutureLoopingFeatureEnabled() {
		final WSIMapFeaturesSettings settings = mSettingsManager.getSettings(WSIMapFeaturesSettings.class);
		return settings.isFeatureEnabled(PAST_FUTURE_SWITCHING_FEATURE_NAME);
	}

	/**
	 * Listeners are notified whenever the sweeping radar grid preference changes, including
	 * changes made outside this class.
	 */
	@Override
	protected void processSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		super.processSharedPreferenceChanged(sharedPreferences, key);
		if (mSweepingRadarGridKey.equals(key)) {
			notifyRasterLayerSettings();
		}
	}

	/**
	 * Must run after onAfterSettingsParse has published the parse results. It copies the parsed
	 * references under the read lock and does the work outside it. MultiLayers get their sublayers
	 * initialized before the identifiability check. Each identifiable layer contributes its
	 * data-provider IDs for every time display mode. Finally, purchasable layers are recomputed
	 * and removed from the visible sets.
	 */
	void initRasterLayers() {
		final Set<Layer> parsedLayers;
		try {
			mInstanceStateLock.readLock().lock();
			parsedLayers = mParsedMapLayers;
		} finally {
			mInstanceStateLock.readLock().unlock();
		}
		// Null when the parse had no RasterLayers section; the map layer sets are then left as
		// they are.
		if (null != parsedLayers) {
			for(final Layer l : parsedLayers) {
				if (l.isMultiLayer()) {
					l.asMultiLayer().initializeSublayers();
				}
				if (!isLayerIdentifierDefined(l)) {
					mUnidentifiableMapLayers.add(l);
				} else {
					mMapLayers.add(l);

                    for (LayerTimeDisplayMode displayMode : LayerTimeDisplayMode.values()) {
                        l.getLayerID().putDataProviderLayerIDs(mConfiguredDataProviderLayerIDs, displayMode);
                    }
				}
			}
		}
		final Set<Layer> parsedBaseMapLayers;
		try {
			mInstanceStateLock.readLock().lock();
			parsedBaseMapLayers = mParsedBasemapLayers;
		} finally {
			mInstanceStateLock.readLock().unlock();
		}
		if (null != parsedBaseMapLayers) {
			for(final Layer l : parsedBaseMapLayers) {
				if (!isLayerIdentifierDefined(l)) {
					mUnidentifiableBasemapLayers.add(l);
				} else {
					mBasemapLayers.add(l);

                    for (LayerTimeDisplayMode displayMode : LayerTimeDisplayMode.values()) {
                        l.getLayerID().putDataProviderLayerIDs(mConfiguredDataProviderLayerIDs, displayMode);
                    }
				}
			}
		}
		if (MapConfigInfo.DEBUG) {
			Log.d(mTag, "initRasterLayers :: configuredDataProviderLayerIDs = " + mConfiguredDataProviderLayerIDs);
		}

		// The purchasable set is rebuilt from both visible sets, and filterLayers then removes
		// those entries, so purchasable layers are hidden until bought.
		mPurchasableLayers.clear();
		initPurchasableLayers(mMapLayers);
		initPurchasableLayers(mBasemapLayers);
		filterLayers();
	}

	/**
	 * Moves a layer from the purchasable set back into the basemap or map set, depending on its
	 * type. The id must currently be in the purchasable set.
	 */
	void proceedPurchasingRasterLayer(final String layerDefinitionId) {
		final Layer layer = mPurchasableLayers.remove(layerDefinitionId);
		if (layer.isBasemapLayer()) {
			mBasemapLayers.add(layer);
		} else {
			mMapLayers.add(layer);
		}
	}

	/**
	 * Removing both selections makes the next getCurrentMapLayer and getCurrentBasemapLayer calls
	 * fall back to their defaults.
	 */
	void clearRasterLayersSettings() {
		mPrefs.edit().remove(mLayerKey).commit();
		mPrefs.edit().remove(mBasemapLayerKey).commit();
	}

	/**
	 * A layer is identifiable when its LayerID has a non-null identifier and every additional
	 * overlay it carries is identifiable.
	 */
	private boolean isLayerIdentifierDefined(final Layer l) {
		final LayerID layerID = l.getLayerID();
		final String layerIdentifier = layerID.getLayerIdentifier();
		return ((null != layerIdentifier)
		&& isLayerAdditionalOverlaysIdentifiable(l));
	}

	/**
	 * Returns true for a layer without additional overlays, and false at the first overlay the
	 * geo-data settings cannot identify.
	 */
	private boolean isLayerAdditionalOverlaysIdentifiable(final Layer l) {
		if (l.hasAdditionalOverlays()) {
			for (final GeoOverlay overlay : l.getAdditionalOverlays()) {
				if (!mSettingsManager.getSettings(WSIMapGeoDataOverlaySettings.class).isGeoOverlayIdentifiable(overlay)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Builds one snapshot and hands the same object to every listener in registration order while
	 * holding the listener-set monitor.
	 */
	private void notifyRasterLayerSettings() {
		synchronized (mOnRasterLayerSettingsChangedListeners) {
			updateRasterLayerSettings();
			final RasterLayerSettings rasterLayerSettings = mRasterLayerSettingsBuilder.build();
			for (final OnRasterLayerSettingsChangedListener listener : mOnRasterLayerSettingsChangedListeners) {
				listener.onRasterLayerSettingsChanged(rasterLayerSettings);
			}
		}		
	}

	/**
	 * Reading the display modes here may store their defaults as a side effect. The grid is
	 * cleared to null unless the current layer enables sweeping radar, so listeners do not get a
	 * stale grid.
	 */
	private void updateRasterLayerSettings() {
		final Layer layer = getCurrentLayer();

		mRasterLayerSettingsBuilder
				.setRasterLayer(layer)
				.setLayerDataDisplayMode(getCurrentLayerDataDisplayMode())
				.setLayerTimeDisplayMode(getCurrentLayerTimeDisplayMode());

		if ((null != layer) && layer.isSweepingRadarEnabled()) {
			mRasterLayerSettingsBuilder.setSweepingRadarGrid(getCurrentSweepingRadarGrid());
		} else {
			mRasterLayerSettingsBuilder.setSweepingRadarGrid(null);
		}
	}

	/**
	 * Keyed by the layer identifier, so each layer (and each MultiLayer) keeps its own saved
	 * transparency.
	 */
	private String getLayerTransparencyPrefsKey(final Layer currentLayer) {
		return (PREFIX_LAYER_TRANSPARENCY + currentLayer.getLayerID().getLayerIdentifier());
	}

	/**
	 * First disables the old layer's additional overlays, then writes the new identifier (null
	 * clears the selection). The new layer's overlays are enabled only if the commit succeeded. If
	 * the commit fails, the old overlays stay disabled and an error is logged. An overlay shared
	 * by both layers ends up enabled, because disabling happens before enabling.
	 */
	private void updateRasterLayerPreference(final Layer oldLayer, final Layer newLayer, final String prefKey) {
		if ((null != oldLayer) && oldLayer.hasAdditionalOverlays()) {
			for (final GeoOverlay overlay : oldLayer.getAdditionalOverlays()) {
				mSettingsManager.getSettings(WSIMapGeoDataOverlaySettings.class).setGeoOverlayEnabled(overlay, false, null);
			}
		}
		final String layerId;
		if (null == newLayer) {
			layerId = null;
		} else {
			layerId = newLayer.getLayerID().getLayerIdentifier();
		}
		if (!mPrefs.edit().putString(prefKey, layerId).commit()) {
			Log.e(mTag, "updateRasterLayerPreference: failed to set raster layer preference"
			+ "; prefKey = " + prefKey
			+ "; oldLayer = " + oldLayer
			+ "; newLayer = " + newLayer);
		} else if ((null != newLayer) && newLayer.hasAdditionalOverlays()) {
			for (final GeoOverlay overlay : newLayer.getAdditionalOverlays()) {
				mSettingsManager.getSettings(WSIMapGeoDataOverlaySettings.class).setGeoOverlayEnabled(overlay, true, null);
			}
		}
	}

	/**
	 * Matches each layer's identifier against the full purchasable list from the features
	 * settings.
	 */
	private void initPurchasableLayers(final RasterLayers layers) {
		final List<String> layerIDs = mSettingsManager.getSettings(WSIMapFeaturesSettings.class).getAllPurchasableLayerIDs();
		for (final Layer layer : layers.values()) {
			if (layerIDs.contains(layer.getLayerID().getLayerIdentifier())) {
				mPurchasableLayers.add(layer);
			}
		}
	}

	/**
	 * Each purchasable key is removed from both visible sets, because a purchasable layer may be
	 * either a map or a basemap layer.
	 */
	private void filterLayers() {
		for (final String layerID : mPurchasableLayers.keySet()) {
			mMapLayers.remove(layerID);
			mBasemapLayers.remove(layerID);
		}
	}

	/**
	 * An absent side becomes "", e.g. basemap "B" with no map layer gives ("", "B").
	 */
	private Pair<String, String> getCurrentLayerCacheKey(final Layer currentMapLayer, final Layer currentBasemapLayer) {
		return Pair.create(
				(null == currentMapLayer) ? "" :currentMapLayer.getLayerID().getLayerIdentifier(),
				(null == currentBasemapLayer) ? "" : currentBasemapLayer.getLayerID().getLayerIdentifier());
	}

	/**
	 * Lets initLayer create either a plain Layer or a BasemapLayer for each Layer element without
	 * knowing which section it is in.
	 */
	private interface ILayerInstanceProvider {
		Layer newInstance();
	}

	private static class LayerInstanceProvider implements ILayerInstanceProvider {

		@Override
		public Layer newInstance() {
			return new Layer();
		}
	}

	private static class BasemapLayerInstanceProvider implements ILayerInstanceProvider {

		@Override
		public Layer newInstance() {
			return new BasemapLayer();
		}
	}

	/**
	 * Helper class that performs parsing of the map raster layer settings sections
	 */
	private class WSIMapLayersSettingsParser extends AbstractWSISettingsParser<String> {
		
		/**
		 * Element names matched in the settings xml; RasterLayers and BasemapLayers are children
		 * of the root settings element.
		 */
		private static final String E_MULTI_LAYER = "MultiLayer";
		private static final String E_BASEMAP_LAYERS = "BasemapLayers";
		private static final String E_RASTER_LAYERS = "RasterLayers";
		private static final String E_LAYER = "Layer";
		private static final String E_TURNED_ON_BY_DEFAULT = "TurnOnByDefault";
		private static final String E_SHOW_LOOP = "ShowLoop";
		private static final String E_SHOW_LEGEND = "ShowLegend";
		private static final String E_ADDITIONAL_OVERLAYS = "AdditionalOverlays";
		private static final String E_ADD_OVERLAY = "AddOverlay";
		private static final String E_LAYER_DEFINITION_ID = "LayerDefinitionId";
		private static final String E_POLLING = "Polling";
		private static final String E_LEGEND_FILE_NAME = "LegendFileName";
		private static final String E_UNIT_DEPENDENT = "UnitDependent";
		private static final String E_TRANSPARENCY = "Transparency";
		private static final String E_BUMP_MAPPING = "BumpMapping";
		private static final String E_WARNING_TEXT = "WarningText";
		private static final String E_LOOPING_RESTRICTIONS = "LoopingRestrictions";
		
	    private static final String E_SWEEP_ARM_SPEED = "SweepArmSpeed";
		private static final String E_SWEEP_ARM_LENGTH = "SweepArmLength";
		private static final String E_SWEEP_ARM_POSITION = "SweepArmPosition";
		private static final String E_SWEEP_ARM_STYLE = "SweepArmStyle";
		/**
		 * Attribute names read from SweepArmPosition and SweepArmStyle.
		 */
		private static final String A_LATITUDE = "Lat";
		private static final String A_LONGITUDE = "Long";
		private static final String A_OPAQUENESS = "opaqueness";
		
		/**
		 * Children of LoopingRestrictions: CELL feeds the mobile limit and WIFI the wifi limit.
		 */
		private static final String E_CELL = "CELL";
		private static final String E_WIFI = "WIFI";
		 
		private LayerInstanceProvider mLayerInstanceProvider = new LayerInstanceProvider();
		private BasemapLayerInstanceProvider mBasemapLayerInstanceProvider = new BasemapLayerInstanceProvider();
		/**
		 * Filled by section end listeners during parsing and copied to the outer fields only in
		 * onAfterSettingsParse. Data from a parse still in progress therefore stays out of the
		 * outer fields; a section missing from the document publishes null.
		 */
		private Set<Layer> mLocalParsedMapLayers;
		private Set<Layer> mLocalParsedBasemapLayers;
		private LoopingRestrictions mLocalParsedLoopingRestrictions;

		/**
		 * Only registers listeners here; all values arrive later, through the callbacks, while the
		 * document is parsed.
		 */
		@Override
		protected void initSettingsElement(final Element elementRoot) {
			initRaserLayers(elementRoot);
			initBasemapLayers(elementRoot);		
			initLoopingRestrictions(elementRoot);
		}
		
		/**
		 * Publishes all three results together under the write lock, so a reader never sees layers
		 * from one parse with restrictions from another.
		 */
		@Override
		public void onAfterSettingsParse() {
			try {
				mInstanceStateLock.writeLock().lock();
				mLoopingRestrictions = mLocalParsedLoopingRestrictions;
				mParsedMapLayers = mLocalParsedMapLayers;
				mParsedBasemapLayers = mLocalParsedBasemapLayers;
			} finally {
				mInstanceStateLock.writeLock().unlock();
			}
		}
		
		/**
		 * Registers listeners for the BasemapLayers section. The section start creates fresh
		 * holder sets; its end hands the layers to the local field and the collected additional
		 * overlays to the geo-data settings.
		 */
		private void initBasemapLayers(final Element parent) {
			final Element basemapLayersElem = parent.getChild(E_BASEMAP_LAYERS);
			final TypedWrapper<Set<Layer>> parsedBesemapLayers = new TypedWrapper<>();
			final TypedWrapper<Set<GeoOverlay>> parsedAdditionalGeoOverlays = new TypedWrapper<>();
			basemapLayersElem.setElementListener(new ElementListener() {
				
				@Override
				public void start(Attributes attributes) {
					// start(Attributes) is called before children element listeners notification.
					// the following lines are required to guarantee that older refs to parsed basemap layers/additional overlays won't be used anymore.
					mLocalParsedBasemapLayers = null;
					((WSIMapGeoDataOverlaySettingsImpl) mSettingsManager.getSettings(WSIMapGeoDataOverlaySettings.class))
							.setParsedBaseMapLayersAdditionalOverlays(null);
					// These holder sets must exist before child Layer elements end, because each
					// layer's end listener adds into them.
					parsedBesemapLayers.v = new LinkedHashSet<>();
					parsedAdditionalGeoOverlays.v = new LinkedHashSet<>();
				}
				
				@Override
				public void end() {
					mLocalParsedBasemapLayers = parsedBesemapLayers.v;
					((WSIMapGeoDataOverlaySettingsImpl) mSettingsManager.getSettings(WSIMapGeoDataOverlaySettings.class))
							.setParsedBaseMapLayersAdditionalOverlays(parsedAdditionalGeoOverlays.v);
					parsedBesemapLayers.v = null;
				}
			});
			// Layer elements in this section become BasemapLayer instances.
			initLayer(basemapLayersElem, parsedBesemapLayers, parsedAdditionalGeoOverlays, mBasemapLayerInstanceProvider);
		}
		
		/**
		 * Registers listeners for the RasterLayers section. The section's layers, including
		 * MultiLayers and the synthetic None layer, go into one set, and their additional overlays
		 * go to the geo-data settings at section end.
		 */
		private void initRaserLayers(final Element parent) {
			final Element rasterLayersElem = parent.getChild(E_RASTER_LAYERS);
			final TypedWrapper<Set<Layer>> parsedLayers = new TypedWrapper<>();
			final TypedWrapper<Set<GeoOverlay>> parsedAdditionalGeoOverlays = new TypedWrapper<>();
			rasterLayersElem.setElementListener(new ElementListener() {
				
				@Override
				public void start(Attributes attributes) {
					// start(Attributes) is called before children element listeners notification.
					// the following lines are required to guarantee that older refs to parsed map layers/additional overlays won't be used anymore.
					mLocalParsedMapLayers = null;
					((WSIMapGeoDataOverlaySettingsImpl) mSettingsManager.getSettings(WSIMapGeoDataOverlaySettings.class)).setParsedMapLayersAdditionalOverlays(null);												
					// The None layer is inserted first, so it leads the set's iteration order;
					// getCurrentMapLayer skips it when picking a default.
					parsedLayers.v = new LinkedHashSet<>();
					// we should re-add "None" layer every time parser will find new section "RasterLayers"
					parsedLayers.v.add(getNoneLayer());
					parsedAdditionalGeoOverlays.v = new LinkedHashSet<>();
				}
				
				@Override
				public void end() {
					mLocalParsedMapLayers = parsedLayers.v;
					((WSIMapGeoDataOverlaySettingsImpl) mSettingsManager.getSettings(WSIMapGeoDataOverlaySettings.class))
							.setParsedMapLayersAdditionalOverlays(parsedAdditionalGeoOverlays.v);
					parsedLayers.v = null;
					parsedAdditionalGeoOverlays.v = null;
				}
			});
			// Plain Layer and MultiLayer children of RasterLayers are added to the same holder
			// set, in document order.
			initLayer(rasterLayersElem, parsedLayers, parsedAdditionalGeoOverlays, mLayerInstanceProvider);
			initMultiLayer(rasterLayersElem, parsedLayers, parsedAdditionalGeoOverlays);
		}

		/**
		 * for support of MultiLayer type
		 */
		private void initMultiLayer(final Element parentElement, final TypedWrapper<Set<Layer>> parsedLayersCollectionHolder
		, final TypedWrapper<Set<GeoOverlay>> parsedAdditionalGeoOverlays) {
			// A MultiLayer element opens a new MultiLayer and a sublayer set. Its nested Layer
			// elements fill the sublayer set, and its end adds the MultiLayer to the section's
			// layer set. Overlays of sublayers go into the section-wide overlay set.
			final Element multiLayerElem = parentElement.getChild(E_MULTI_LAYER);
			final TypedWrapper<MultiLayer> multiLayer = new TypedWrapper<>();
			final TypedWrapper<Set<Layer>> subLayers = new TypedWrapper<>();
			multiLayerElem.setElementListener(new ElementListener() {

				@Override
				public void start(final Attributes attributes) {
					multiLayer.v = new MultiLayer();
					subLayers.v = new LinkedHashSet<>();
				}

				@Override
				public void end() {
					multiLayer.v.setParsedSublayers(subLayers.v);
					parsedLayersCollectionHolder.v.add(multiLayer.v);
					multiLayer.v = null;
					subLayers.v = null;
				}

			});
			
			/*
			 * set the default listener
			 */
			multiLayerElem.getChild("Name").setTextElementListener(new TextElementListener() {

				private String locale;

					@Override
				public void start(final Attributes attributes) {
					// The locale attribute may be absent; the name is then stored under a null
					// locale.
					locale = attributes.getValue("", "locale");
				}

				@Override
				public void end(final String body) {
					multiLayer.v.putLocalizedName(locale, body);
					locale = null;
				}				
			});
			
			multiLayerElem.getChild(E_LAYER_DEFINITION_ID).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(final String body) {
					// Unlike initLayer, an unknown id yields a placeholder definition carrying
					// only that id, instead of null, so fallback logic later has an id to work
					// with.
					LayerDefinition layerDefinition = mMapLayerDefinitionProvider.getMapLayersDefinitions().getLayerDefinitions().get(body);
					if (null == layerDefinition) {
						// if layerDefinition is null, then create a new object with null-able mLayerDefinition, so a fallback mechanism could be used
						layerDefinition = new LayerDefinition();
						layerDefinition.setId(body);
					}
					multiLayer.v.setLayerDefinition(layerDefinition);
				}
			});

			multiLayerElem.getChild(E_SHOW_LEGEND).setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(final String body) {
					multiLayer.v.setShowLegend(ParserUtils.getBooleanValue(body));			
				}
			});

			// The optional units attribute selects which unit system the legend image name belongs
			// to.
			multiLayerElem.getChild(E_LEGEND_FILE_NAME).setTextElementListener(new TextElementListener() {
					private String unit;
					
					@Override
					public void start(Attributes attributes) {
						unit = attributes.getValue("", "units");
					}
					
					@Override
					public void end(final String body) {
						multiLayer.v.setLegendImageName(unit, body);	
						unit = null;
					}
				});

			multiLayerElem.getChild(E_UNIT_DEPENDENT).setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(final String body) {
					multiLayer.v.setUnitDependentImage(ParserUtils.getBooleanValue(body));
				}
			});
			
			multiLayerElem.getChild("LogoName").setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(final String body) {
					// The resource base name is resolved to a drawable id, with -1 as the fallback
					// when no drawable is found.
					multiLayer.v.setLogoNameResource(ResourceUtils.getDrawableResourceId(ResourceUtils.getResourceBaseName(body), mContext, -1));
				}
			});

			// Sublayers are created as plain Layer instances and collected in the MultiLayer's own
			// set, not in the section set.
			initLayer(multiLayerElem, subLayers, parsedAdditionalGeoOverlays, mLayerInstanceProvider);
		}

		/**
		 * Create "None" layer. There is no such layer in configuration file.
		 */
		private Layer getNoneLayer() {
			// Built in code rather than parsed. Its id "NONE" is the same value that
			// getCurrentMapLayer treats as "no map layer", and its display name comes from a
			// string resource under a null locale.
			final Layer none = new Layer();
			none.putLocalizedName(null, mContext.getString(R.string.settings_none_layer_selected));
	        LayerDefinition noneLayerDefinition = new LayerDefinition();
	        // this value should be kept, cos application uses it for unselected layer
			noneLayerDefinition.setId("NONE");
			none.setLayerDefinition(noneLayerDefinition);
			return none;
		}

		private void initLayer(final Element parentElement, final TypedWrapper<Set<Layer>> parsedLayersCollectionHolder, final TypedWrapper<Set<GeoOverlay>> parsedAdditionalGeoOverlaysHolder,
				final ILayerInstanceProvider layerInstanceProvider) {
			// A single holder per parent element carries the layer being built. Every child
			// listener below writes into layer.v between the Layer start and end callbacks. The
			// parent's start listener must already have created the target set.
			final Element layerElem = parentElement.getChild(E_LAYER);
			final TypedWrapper<Layer> layer = new TypedWrapper<>();

			// create a new layer instance for each layer element
			layerElem.setElementListener(new ElementListener() {

				@Override
				public void start(Attributes attributes) {
					layer.v = layerInstanceProvider.newInstance();
				}

				@Override
				public void end() {
					parsedLayersCollectionHolder.v.add(layer.v);
					layer.v = null;
				}
			});

			layerElem.getChild(E_LAYER_DEFINITION_ID).setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(final String body) {
					// An id missing from the definitions map stores a null definition here.
					layer.v.setLayerDefinition(mMapLayerDefinitionProvider.getMapLayersDefinitions().getLayerDefinitions().get(body));
				}
			});
			
			/*
			 * set the default listener
			 */
			layerElem.getChild("Name").setTextElementListener(new TextElementListener() {

				private String locale;

				@Override
				public void start(final Attributes attributes) {
					// A missing locale attribute leaves the name under a null locale key.
					locale = attributes.getValue("", "locale");
				}

				@Override
				public void end(final String body) {
					layer.v.putLocalizedName(locale, body);
					locale = null;
				}
			});
			
			layerElem.getChild(E_POLLING).setTextElementListener(new TextElementListener() {

				private PollingUnit unit;

				@Override
				public void start(final Attributes attributes) {
					// The units attribute is converted by PollingUnit; the body becomes the
					// interval, defaulting to 0 when it does not parse as an int.
					unit = PollingUnit.getUnitFromString(attributes.getValue("", "units"));
				}

				@Override
				public void end(final String body) {
					layer.v.setPolling(new Polling(unit, ParserUtils.intValue(body, 0)));
				}
			});

			layerElem.getChild(E_SHOW_LEGEND).setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(final String body) {
					layer.v.setShowLegend(ParserUtils.getBooleanValue(body));
				}
			});
			
			layerElem.getChild(E_SHOW_LOOP).setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(final String body) {
					layer.v.setShowLoop(ParserUtils.getBooleanValue(body));
				}
			});


			layerElem.getChild(E_LEGEND_FILE_NAME).setTextElementListener(new TextElementListener() {
				private String unit;
				
				@Override
				public void start(Attributes attributes) {
					unit = attributes.getValue("", "units");
				}
				
				@Override
				public void end(final String body) {
					layer.v.setLegendImageName(unit, body);	
					unit = null;
				}
			});

			layerElem.getChild(E_UNIT_DEPENDENT).setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(final String body) {
					layer.v.setUnitDependentImage(ParserUtils.getBooleanValue(body));
				}
			});
			
			layerElem.getChild(E_TRANSPARENCY).setTextElementListener(new TextElementListener() {

				private TransparencyUnit unit;

				@Override
				public void start(final Attributes attributes) {
					unit = TransparencyUnit.getUnitFromString(attributes.getValue("", "units"));
				}

				@Override
				public void end(final String body) {
					// A body that is not an int gives transparency 0 in the parsed unit.
					final int value = ParserUtils.intValue(body, 0);
					layer.v.setTransparency(new LayerTransparency(unit, value));
					unit = null;
				}
			});
			
	
			layerElem.getChild(E_BUMP_MAPPING).setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					final boolean bumpMapping = ParserUtils.getBooleanValue(body);
					layer.v.setBumpMapping(bumpMapping);
				}
			});

			layerElem.getChild(E_WARNING_TEXT).setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(final String body) {
					layer.v.setWarningText(body);
				}
			});

			layerElem.getChild("LogoName").setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(final String body) {
					layer.v.setLogoNameResource(ResourceUtils.getDrawableResourceId(ResourceUtils.getResourceBaseName(body), mContext,-1));
				}
			});
			
			/*
			 * Setup sweep arm position
			 */
			layerElem.getChild(E_SWEEP_ARM_POSITION).setTextElementListener(new TextElementListener() {
				
				private LatLng mSweepArmPosition;
				
				@Override
				public void start(Attributes attributes) {
					// Missing or unparsable coordinates default to 0.0. Both being 0.0 is treated
					// as "no position", so e.g. Lat="0" Long="0" gives null rather than a point at
					// (0, 0).
					final double latitude = ParserUtils.doubleValue(
							attributes.getValue("", A_LATITUDE), 0.0);
					final double longitude = ParserUtils.doubleValue(
							attributes.getValue("", A_LONGITUDE), 0.0);
					mSweepArmPosition = (0.0 == latitude && 0.0 == longitude) ? null
							: new LatLng(latitude, longitude);
				}
				
				@Override
				public void end(String body) {
					layer.v.setSweepArmPosition(mSweepArmPosition);
					mSweepArmPosition = null;
				}
			});

			/*
			 * Setup sweep arm speed
			 */
			layerElem.getChild(E_SWEEP_ARM_SPEED).setTextElementListener(new TextElementListener() {

				private SweepArmSpeedUnit unit;

				@Override
				public void start(final Attributes attributes) {
					unit = SweepArmSpeedUnit.getUnitFromString(attributes.getValue("", "unit"));
				}

				@Override
				public void end(final String body) {
					// -1 marks a speed body that is missing or not an int.
					final int value = ParserUtils.intValue(body, -1);
					layer.v.setSweepArmSpeed(new SweepArmSpeed(unit, value));
				}
			});

			/*
			 * Setup sweep arm length
			 */
			layerElem.getChild(E_SWEEP_ARM_LENGTH).setTextElementListener(new TextElementListener() {

				private SweepArmLengthUnit unit;

				@Override
				public void start(final Attributes attributes) {
					unit = SweepArmLengthUnit.getUnitFromString(attributes.getValue("", "unit"));
				}

				@Override
				public void end(final String body) {
					// -1 marks a length body that is missing or not an int.
					final int value = ParserUtils.intValue(body, -1);
					layer.v.setSweepArmLength(new SweepArmLength(unit, value));
				}
			});

			/*
			 * Setup sweep arm opaqueness
			 */
			layerElem.getChild(E_SWEEP_ARM_STYLE).setTextElementListener(new TextElementListener() {

				private float opaqueness;

				@Override
				public void start(final Attributes attributes) {
					// -1.0F marks an opaqueness attribute that is missing or unparsable.
					opaqueness = ParserUtils.floatValue(attributes.getValue("", A_OPAQUENESS), -1.0F);
				}

				@Override
				public void end(final String body) {
					layer.v.setSweepArmOpaqueness(opaqueness);
				}
			});
			
			layerElem.getChild(E_TURNED_ON_BY_DEFAULT).setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(final String body) {
					// getCurrentBasemapLayer relies on this flag to choose a replacement when the
					// stored basemap identifier is no longer available.
					final boolean onByDefault = ParserUtils.getBooleanValue(body);
					layer.v.setOnByDefault(onByDefault);
				}
			});

			/*
			 * Additional overlays
			 */
			final WSISettingsParser overlaysElementListener = new WSISettingsAbstractGeoOverlaysParser(
			mContext,
			mMapLayerDefinitionProvider.getMapLayersDefinitions(),
			mSettingsManager.getSettings(WSIMapFeaturesSettings.class)) {

				@Override
				protected String getTargetElementName() {
					return E_ADDITIONAL_OVERLAYS;
				}

				// Each layer gets its own copy of its overlays, while the same overlays are also
				// added to the section-wide set that is handed to the geo-data settings when the
				// section ends.
				@Override
				protected void onParseElementEnd(final GeoOverlaysGroup result) {
					layer.v.setAdditionalOverlays(new LinkedHashSet<>(result.getGeoOverlays().values()));
					parsedAdditionalGeoOverlaysHolder.v.addAll(result.getGeoOverlays().values());
				}

				@Override
				protected String getOverlayElementLocalName() {
					return E_ADD_OVERLAY;
				}
			};
			// Hooks the AdditionalOverlays listeners under this Layer element, so they fire once
			// per layer.
			overlaysElementListener.init(layerElem);
		}
		
		/**
		 * The LoopingRestrictions start creates the object, the WIFI and CELL children fill it (0
		 * when a body is not an int), and its end stores it for onAfterSettingsParse.
		 */
		private void initLoopingRestrictions(final Element parent) {
			final Element loopRestrictionsElem = parent.getChild(E_LOOPING_RESTRICTIONS);
			final TypedWrapper<LoopingRestrictions> w = new TypedWrapper<>();
			loopRestrictionsElem.setElementListener(new ElementListener() {

				@Override
				public void start(final Attributes attributes) {
					w.v = new LoopingRestrictions();
				}

				@Override
				public void end() {
					mLocalParsedLoopingRestrictions = w.v;
					w.v = null;
				}
			});

			loopRestrictionsElem.getChild(E_WIFI).setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(final String body) {
					w.v.setWifi(ParserUtils.intValue(body, 0));
				}
			});

			loopRestrictionsElem.getChild(E_CELL).setEndTextElementListener(new EndTextElementListener() {

				@Override
				public void end(final String body) {
					w.v.setMobile(ParserUtils.intValue(body, 0));
				}
			});
		}

	}
    
    /**
     * A HashMap keyed by identifier pairs; Pair equality compares both strings. The only added
     * behaviour is debug logging of each insert when MapConfigInfo.DEBUG is set.
     */
    private static class CurrentLayersCache extends HashMap<Pair<String, String>, Layer> {
		private static final long serialVersionUID = 3897999731918840385L;
		private static final String TAG = CurrentLayersCache.class.getSimpleName();

    	@Override
    	public Layer put(final Pair<String, String> key, final Layer layer) {
    		if (MapConfigInfo.DEBUG) {
    			Log.d(TAG
    			, "put :: key = " + (key != null ? ("[" + key.first + ", " + key.second + "]") : key)
    			+ ", layer = " + layer);
    		}
    		// Returns the previous value for the key, as HashMap.put does.
    		return super.put(key, layer);
    	}
    }

}
