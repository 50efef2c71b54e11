/*
 * Read-only view of one forecast model's storm track as a polyline, with its storm number, storm
 * name, model and validity dates.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import java.util.Date;

/**
 * A storm's track as one forecast model predicts it, valid from the first to the last date.
 */
public interface TropicalModelTrack extends PolylineGeoObject {

	String getStormNumber();

	String getStormName();

	TropicalModelTrackReportType getReportType();

	/**
	 * Null when the date is missing or can't be parsed.
	 */
	Date getFirstValidDate();

	Date getLastValidDate();

	/**
	 * The colour resource of the track's model, or -1 without a model.
	 */
	int getColorResID();

}
