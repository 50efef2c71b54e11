/*
 * Declares the map settings for measurement units. There is a whole measurement units system plus
 * separate distance, speed, temperature, height and pressure units, each with its own getter and
 * setter. Listeners for unit changes can be added and removed. How setting the system relates to
 * the individual units is not fixed by this interface and is left to each implementation.
 */
package com.belronor.android.framework.map.settings.measurementunits;

import com.belronor.android.framework.map.settings.WSIMapSettings;
import com.belronor.android.framework.settings.MeasurementUnitsSystem;

public interface WSIMapMeasurementUnitsSettings extends WSIMapSettings
{
    public MeasurementUnitsSystem getCurrentMeasurementUnits();

    public DistanceUnit getCurrentDistanceUnits();

    public SpeedUnit getCurrentSpeedUnits();

    public TemperatureUnit getCurrentTemperatureUnits();

    public HeightUnit getCurrentHeightUnits();

    public PressureUnit getCurrentPressureUnits();

    public void setCurrentMeasurementUnits( MeasurementUnitsSystem newMeasurementUnits );

    public void setCurrentSpeedUnits( SpeedUnit newSpeedUnit );

    public void setCurrentTemperatureUnits( TemperatureUnit newTemperatureUnit );

    public void setCurrentDistanceUnits( DistanceUnit newDistanceUnit );

    public void setCurrentHeightUnits( HeightUnit newHeightUnit );

    public void setCurrentPressureUnits( PressureUnit newPressureUnit );

    public void addOnMeasurementUnitsChangedListener( OnMeasurementUnitsChangedListener listener );

    public void removeOnMeasurementUnitsChangedListener( OnMeasurementUnitsChangedListener listener );
}
