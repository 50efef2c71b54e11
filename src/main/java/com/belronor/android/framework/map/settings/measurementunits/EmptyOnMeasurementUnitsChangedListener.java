/*
 * Implements each unit change callback with an empty body, so a subclass can override just the
 * ones it needs, or an instance can be passed where a listener is required.
 */
package com.belronor.android.framework.map.settings.measurementunits;

public class EmptyOnMeasurementUnitsChangedListener implements OnMeasurementUnitsChangedListener
{
    @Override
    public void onSpeedUnitChanged( SpeedUnit newSpeedUnit )
    {
    }

    @Override
    public void onTemperatureUnitChanged( TemperatureUnit newTemperatureUnit )
    {
    }

    @Override
    public void onDistanceUnitChanged( DistanceUnit newDistanceUnit )
    {
    }

    @Override
    public void onHeightUnitChanged( HeightUnit newHeightUnit )
    {
    }

    @Override
    public void onPressureUnitChanged( PressureUnit newPressureUnit )
    {
    }

}
