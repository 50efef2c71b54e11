package com.belronor.android.framework.map.settings.rasterlayer;

import java.util.Locale;

/**
 * Units a sweep arm speed may be configured in.
 */
public enum SweepArmSpeedUnit {
	MSECONDS,
	SECONDS,
	MINUTES,
	UNDEFINED;
	
	/**
	 * Gets the unit from string.
	 *
	 * @param unit the unit
	 * @return the unit from string
	 */
	public static SweepArmSpeedUnit getUnitFromString(String unit) {
		
		// Case-insensitive. Null or unknown names give UNDEFINED and never throw.
		if(unit!= null) {
			try {				
				return valueOf(unit.toUpperCase(Locale.ROOT));
			}catch (IllegalArgumentException e) {
				return UNDEFINED;
			}
		}
		
		return UNDEFINED;
	}
}
