/*
 * Read-only view of one pressure center: whether it is a high or a low, its central pressure in
 * millibars, its valid time as the data gives it, and its source.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * A high or low pressure center at its position, with its central pressure.
 */
public interface PressureCenter extends SinglePointGeoObject {

	PressureCenterType getType();

	int getPressureMillibars();

	/**
	 * The valid time as the data gives it.
	 */
	String getValidTimeStr();

	String getSource();

}
