/*
 * Forecast models a tropical track may come from. Each constant pairs the name used in the data
 * with a colour resource for drawing. getReportTypeFromString turns data text into a constant and
 * falls back to NONE. toString returns the data name for display.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.R;

/**
 * The forecast model a tropical model track comes from; each model's tracks are drawn in its own
 * colour. Tracks of an unknown model are NONE.
 */
public enum TropicalModelTrackReportType {

	GFDL("GFDL", R.color.tropical_model_track_report_type_gfdl),
	GFDN("GFDN", R.color.tropical_model_track_report_type_gfdn),
	HWRF("HWRF", R.color.tropical_model_track_report_type_hwrf),
	ECMWF("ECMWF", R.color.tropical_model_track_report_type_ecmwf),
	GFS("GFS", R.color.tropical_model_track_report_type_gfs),
	TVCN("TVCN", R.color.tropical_model_track_report_type_tvcn),
	TCON("TCON", R.color.tropical_model_track_report_type_tcon),
	/**
	 * The data name differs from the constant name here, so lookup accepts either "LBAR" or
	 * "NHC_LBAR".
	 */
	NHC_LBAR("LBAR", R.color.tropical_model_track_report_type_nhc_lbar),
	/**
	 * NONE still has a colour resource, so a track of an unknown model can still be coloured.
	 */
	NONE("", R.color.tropical_model_track_report_type_none);

	/**
	 * The model's name as the data gives it.
	 */
	private final String mReportTypeStr;

	private final int mColorResID;

	TropicalModelTrackReportType(final String reportTypeStr, final int colorResID) {
		mReportTypeStr = reportTypeStr;
		mColorResID = colorResID;
	}

	public int getColorResID() {
		return mColorResID;
	}

	/**
	 * Matches the model's name, or the constant's name, ignoring case and surrounding blanks; e.g.
	 * "gfs" and "GFS" give GFS, "NHC_LBAR" and "LBAR" give NHC_LBAR. Null or any other string
	 * gives NONE, never null.
	 */
	public static TropicalModelTrackReportType getReportTypeFromString(final String reportTypeStr) {
		if (reportTypeStr != null) {
			// Surrounding blanks are removed before comparing, e.g. " gfs " matches GFS.
			final String trimmed = reportTypeStr.trim();
			for (final TropicalModelTrackReportType type : values()) {
				// NONE is skipped, so blank input, whose trimmed form "" equals NONE's data name,
				// still reaches the NONE return below rather than matching here.
				if (type != NONE && (type.mReportTypeStr.equalsIgnoreCase(trimmed) || type.name().equalsIgnoreCase(trimmed))) {
					return type;
				}
			}
		}
		return NONE;
	}

	/**
	 * The model's name, as shown in the callout.
	 */
	@Override
	public String toString() {
		// Gives the data name, not the constant name, e.g. "LBAR" for NHC_LBAR and "" for NONE.
		return mReportTypeStr;
	}
}
