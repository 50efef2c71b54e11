/*
 * Holds one inflated content view and keeps it in step with the measurement unit settings. It
 * subscribes to unit changes when attached to a window and unsubscribes when detached. Each of the
 * five unit callbacks calls updateView, which subclasses override to redraw. State that must
 * survive a restart goes out through onSaveInstanceState and comes back in through the
 * constructor's Bundle.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.measurementunits.DistanceUnit;
import com.belronor.android.framework.map.settings.measurementunits.HeightUnit;
import com.belronor.android.framework.map.settings.measurementunits.OnMeasurementUnitsChangedListener;
import com.belronor.android.framework.map.settings.measurementunits.PressureUnit;
import com.belronor.android.framework.map.settings.measurementunits.SpeedUnit;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;

/**
 * Content of a geo callout: wraps the inflated content view and redraws it through
 * {@link #updateView()} whenever a measurement unit changes while the callout is attached.
 */
public class WSIMapGeoCalloutContentView extends FrameLayout implements OnMeasurementUnitsChangedListener {

    /**
     * Subclasses can use it too. It must be non-null, because attach and detach both call into it.
     */
    protected final WSIMapSettingsManager mSettingsManager;

    public WSIMapGeoCalloutContentView(final View content, final WSIMapSettingsManager settingsManager,
                                       final Bundle savedInstanceState) {
        // Takes the context from content, so content must be non-null.
        super(content.getContext());
        mSettingsManager = settingsManager;
        // The content fills the width and keeps its own height.
        addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Subclasses that keep any state across a restart put it in outState here and read it back
     * from the savedInstanceState given to their constructor.
     */
    public void onSaveInstanceState(final Bundle outState) {
    }

    /**
     * Redraws the parts of the content that depend on the settings (e.g. the measurement units).
     */
    protected void updateView() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering delivers the current units at once, so the content is drawn in them.
        mSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class).addOnMeasurementUnitsChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before super means a detached view is not redrawn later and the settings
        // no longer hold it.
        mSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class).removeOnMeasurementUnitsChangedListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Every unit change takes the same path: updateView redraws the whole content, whichever unit
     * changed.
     */
    @Override
    public void onSpeedUnitChanged(final SpeedUnit newSpeedUnit) {
        updateView();
    }

    @Override
    public void onTemperatureUnitChanged(final TemperatureUnit newTemperatureUnit) {
        updateView();
    }

    @Override
    public void onDistanceUnitChanged(final DistanceUnit newDistanceUnit) {
        updateView();
    }

    @Override
    public void onHeightUnitChanged(final HeightUnit newHeightUnit) {
        updateView();
    }

    @Override
    public void onPressureUnitChanged(final PressureUnit newPressureUnit) {
        updateView();
    }
}
