/*
 * Builds the map settings screen: a transparency slider for the current raster layer, a marine
 * charts toggle, a radio group for the location overlay (none, rings or compass) and one for the
 * map type. Each control writes directly to its settings object, fetched from the settings
 * manager. While started, the fragment listens for raster layer changes and uses them to enable
 * the slider and move it to the layer's transparency. The listener is added in onStart and removed
 * in onStop. The slider value reaches the settings only when a touch ends.
 */
package com.belronor.android.boating.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.belronor.android.boating.ui.widget.BoatingAppLboFeaturesRadioGroupAdapterImpl;
import com.belronor.android.boating.ui.widget.BoatingAppMapTypesRadioGroupAdapterImpl;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.widget.WSIRadioGroup;
import com.belronor.android.framework.map.WSIMapType;
import com.belronor.android.framework.map.overlay.location.WSILocationBasedOverlayFeature;
import com.belronor.android.framework.map.settings.location.WSIMapLocationBasedOverlaySettings;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.LayerTransparency;
import com.belronor.android.framework.map.settings.rasterlayer.OnRasterLayerSettingsChangedListener;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettings;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.map.settings.skin.WSIMapSkinSettings;
import com.belronor.android.intellicast.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapSettingsFragment extends BoatingAppFragment
        implements SeekBar.OnSeekBarChangeListener, OnRasterLayerSettingsChangedListener {

    /**
     * Assigned in initTransparencyComponent; onRasterLayerSettingsChanged uses it without a null
     * check.
     */
    private SeekBar mLayerTransparencySetter = null;

    private CheckedTextView mMarineChartsSwitcher = null;

    private BoatingAppLboFeaturesRadioGroupAdapterImpl mLboFeaturesRadioGroupAdapter = null;

    private BoatingAppMapTypesRadioGroupAdapterImpl mMapTypeRadioGroupAdapter = null;

    private final RadioGroup.OnCheckedChangeListener mLboFeaturesSwitchListener = new LboFeaturesSwitchListener();

    private final RadioGroup.OnCheckedChangeListener mMapTypesSwitchListener = new MapTypesSwitchListener();

    /**
     * Last slider position seen; -1 until the first progress report.
     */
    private int mTransparencyProgressValue = -1;

    public MapSettingsFragment() {
        super();
    }

    /**
     * Re-reads whether a basemap layer is set, since it may have changed while the fragment was
     * stopped, then registers for raster layer changes.
     */
    public void onStart() {
        super.onStart();
        final WSIMapRasterLayerOverlaySettings setting =
                mComponentsProvider.getSettingsManager()
                        .getSettings(WSIMapRasterLayerOverlaySettings.class);

        if (mMarineChartsSwitcher != null) {
            mMarineChartsSwitcher.setChecked(setting.getCurrentBasemapLayer() != null);
        }

        setting.addOnRasterLayerSettingsChangedListener(this);
    }

    @Override
    public void onStop() {
        final WSIMapRasterLayerOverlaySettings setting =
                mComponentsProvider.getSettingsManager()
                        .getSettings(WSIMapRasterLayerOverlaySettings.class);

        // Removed before super.onStop so a stopped fragment gets no slider updates.
        setting.removeOnRasterLayerSettingsChangedListener(this);
        super.onStop();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_map_settings;
    }

    @Override
    protected int getScreenId() {
        return 1021;
    }

    @Override
    protected IApplicationScreenDetails getScreenDetails() {
        return null;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);

        initTransparencyComponent(content);
        initMarineChartsSwitch(content);
        initLboFeaturesSwitch(content);
        initMapTypesSwitch(content);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also called for setProgress from onRasterLayerSettingsChanged, since fromUser is not
        // checked; the value is only recorded here, not applied.
        mTransparencyProgressValue = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // the slider's own value: a touch that moves nothing reports no progress before this
        mTransparencyProgressValue = seekBar.getProgress();
        final WSIMapRasterLayerOverlaySettings setting =
                mComponentsProvider.getSettingsManager()
                        .getSettings(WSIMapRasterLayerOverlaySettings.class);

        // Writes only when the value differs, so a release that leaves the value unchanged writes
        // nothing to the settings.
        if (setting.getCurrentLayerTransparency() != mTransparencyProgressValue) {
            setting.setCurrentLayerTransparency(mTransparencyProgressValue);
        }
    }

    @Override
    public void onRasterLayerSettingsChanged(final RasterLayerSettings rasterLayerSettings) {
        final Layer layer = rasterLayerSettings.getRasterLayer();
        final boolean isLayerAvailable = (layer != null);
        mLayerTransparencySetter.setEnabled(isLayerAvailable);

        if (isLayerAvailable) {
            final LayerTransparency transparency = layer.getTransparency();

            if (transparency != null) {
                mLayerTransparencySetter.setProgress(transparency.getTransparencyValue());
            }
        } else {
            mLayerTransparencySetter.setProgress(0);
        }
    }

    private void initTransparencyComponent(View content) {
        mLayerTransparencySetter =
                (SeekBar) content.findViewById(R.id.current_layer_transparency_setter);

        mLayerTransparencySetter.setOnSeekBarChangeListener(this);
    }


    /**
     * Only the first basemap layer in the settings' map is used: checking the toggle makes it the
     * current basemap, and unchecking clears it. With no basemap layers, the toggle and its
     * disclaimer are hidden and no click listener is attached.
     */
    private void initMarineChartsSwitch(View content) {
        final WSIMapRasterLayerOverlaySettings setting =
                mComponentsProvider.getSettingsManager()
                        .getSettings(WSIMapRasterLayerOverlaySettings.class);

        mMarineChartsSwitcher =
                (CheckedTextView) content.findViewById(R.id.settings_map_other_marine_charts_toggle);

        mMarineChartsSwitcher.setChecked(setting.getCurrentBasemapLayer() != null);

        final Iterator<Layer> iter = setting.getBasemapLayers().values().iterator();

        if (iter.hasNext()) {
            final Layer baseMapLayer = iter.next();

            mMarineChartsSwitcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CheckedTextView does not toggle itself on click, so it is toggled here
                    // before its new state is read.
                    mMarineChartsSwitcher.toggle();

                    if (mMarineChartsSwitcher.isChecked()) {
                        setting.setCurrentBasemapLayer(baseMapLayer);
                    } else {
                        setting.setCurrentBasemapLayer(null);
                    }
                }
            });
        } else {
            mMarineChartsSwitcher.setVisibility(View.GONE);
            content.findViewById(R.id.settings_map_other_marine_charts_disclaimer).setVisibility(View.GONE);
        }
    }

    /**
     * The list order fixes the adapter positions; the listener turns the checked view id into an
     * index with getViewIndex and then into the feature.
     */
    private void initLboFeaturesSwitch(View content) {
        final WSIRadioGroup radioGroup =
                (WSIRadioGroup) content.findViewById(R.id.settings_map_lbo_type_switch);

        final List<WSILocationBasedOverlayFeature> lboTypes
                = new ArrayList<WSILocationBasedOverlayFeature>();

        lboTypes.add(WSILocationBasedOverlayFeature.NOTHING);
        lboTypes.add(WSILocationBasedOverlayFeature.RINGS);
        lboTypes.add(WSILocationBasedOverlayFeature.COMPASS);

        mLboFeaturesRadioGroupAdapter =
                new BoatingAppLboFeaturesRadioGroupAdapterImpl(mComponentsProvider.getSettingsManager()
                        .getSettings(WSIMapLocationBasedOverlaySettings.class),
                        content.getContext(), lboTypes);

        radioGroup.setAdapter(mLboFeaturesRadioGroupAdapter);
        radioGroup.setOnCheckedChangeListener(mLboFeaturesSwitchListener);
    }

    /**
     * Same pattern for map types: the selected entry becomes the map view type in the skin
     * settings.
     */
    private void initMapTypesSwitch(View content) {
        final WSIRadioGroup radioGroup =
                (WSIRadioGroup) content.findViewById(R.id.settings_map_map_type_type_switch);

        final List<WSIMapType> mapTypes
                = new ArrayList<WSIMapType>();

        mapTypes.add(WSIMapType.HYBRID);
        mapTypes.add(WSIMapType.NORMAL);
        mapTypes.add(WSIMapType.SATELLITE);
        mapTypes.add(WSIMapType.TERRAIN);

        mMapTypeRadioGroupAdapter =
                new BoatingAppMapTypesRadioGroupAdapterImpl(mComponentsProvider.getSettingsManager()
                        .getSettings(WSIMapSkinSettings.class),
                        content.getContext(), mapTypes);

        radioGroup.setAdapter(mMapTypeRadioGroupAdapter);
        radioGroup.setOnCheckedChangeListener(mMapTypesSwitchListener);
    }


    private class MapTypesSwitchListener implements RadioGroup.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            final WSIMapSkinSettings settings = mComponentsProvider.getSettingsManager().getSettings(WSIMapSkinSettings.class);

            settings.setMapViewType(mMapTypeRadioGroupAdapter.getItem(((WSIRadioGroup)group).getViewIndex(checkedId)));
        }
    }

    private class LboFeaturesSwitchListener implements RadioGroup.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            final WSIMapLocationBasedOverlaySettings settings = mComponentsProvider.getSettingsManager().getSettings(WSIMapLocationBasedOverlaySettings.class);

            final WSILocationBasedOverlayFeature feature = mLboFeaturesRadioGroupAdapter.getItem(((WSIRadioGroup)group).getViewIndex(checkedId));

            // Compass and rings are stored as two flags. Each case sets both, so at most one is on
            // and NOTHING clears both; any other feature changes nothing.
            switch (feature) {
                case COMPASS:
                    settings.setCompassEnabled(true);
                    settings.setRingsOverlayEnabled(false);
                break;
                case RINGS:
                    settings.setCompassEnabled(false);
                    settings.setRingsOverlayEnabled(true);
                break;
                case NOTHING:
                    settings.setCompassEnabled(false);
                    settings.setRingsOverlayEnabled(false);
                break;
                default:
                break;
            }
        }
    }
}
