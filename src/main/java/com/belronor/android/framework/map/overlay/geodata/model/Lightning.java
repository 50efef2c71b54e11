/*
 * A marker interface for single-point geo objects that represent lightning.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

public interface Lightning extends SinglePointGeoObject {}
