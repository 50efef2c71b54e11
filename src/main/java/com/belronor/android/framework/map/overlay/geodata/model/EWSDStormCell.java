/*
 * Adds two int values, icon and type, to the common storm cell data.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Storm cell of the early warning storm data: its icon is the cell's threat level, and its type
 * the kind of threat. The details are loaded apart, for the callout.
 */
public interface EWSDStormCell extends StormCellBase {

	int getIcon();

	int getType();

}
