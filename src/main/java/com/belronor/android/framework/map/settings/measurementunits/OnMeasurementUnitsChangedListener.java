/*
 * Callback with one method per unit kind, each receiving the new value, so a listener reacts only
 * to the unit that changed.
 */
package com.belronor.android.framework.map.settings.measurementunits;

/**
 * Told when one of the measurement units changes.
 */
public interface OnMeasurementUnitsChangedListener {

	void onSpeedUnitChanged(SpeedUnit newSpeedUnit);

	void onTemperatureUnitChanged(TemperatureUnit newTemperatureUnit);

	void onDistanceUnitChanged(DistanceUnit newDistanceUnit);

	void onHeightUnitChanged(HeightUnit newHeightUnit);

	void onPressureUnitChanged(PressureUnit newPressureUnit);
}
