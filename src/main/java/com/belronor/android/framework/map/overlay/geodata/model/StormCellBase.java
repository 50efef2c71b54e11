/*
 * Shared read-only view of a storm cell: its storm id, valid time, direction, speed, and the cone
 * and arrow drawing angles.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import java.util.Date;

/**
 * A storm cell at its position: when it was observed and where it moves. The cone and arrow
 * angles are the drawing angles derived from the direction.
 */
public interface StormCellBase extends SinglePointGeoObject {

	String getStormId();

	Date getValidTime();

	float getDirection();

	float getSpeed();

	int getConeAngle();

	int getArrowAngle();

}
