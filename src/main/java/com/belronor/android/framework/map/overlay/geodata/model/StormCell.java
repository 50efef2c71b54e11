/*
 * Storm cell that adds a height and an integer severity to the StormCellBase data.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

public interface StormCell extends StormCellBase {
	
	float getHeight();
	
	int getSeverity();

}
