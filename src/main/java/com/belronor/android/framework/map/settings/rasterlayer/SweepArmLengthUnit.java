package com.belronor.android.framework.map.settings.rasterlayer;

import java.util.Locale;

/**
 * Units a sweep arm length may be configured in.
 */
public enum SweepArmLengthUnit {
	KILOMETERS,
	MILES,
	NAUTICAL_MILES,
	UNDEFINED;
	
	/**
	 * Gets the unit from the string.
	 *
	 * @param unit the unit
	 * @return the unit from string
	 */
	public static SweepArmLengthUnit getUnitFromString(String unit) {
		
		// Case-insensitive. Null or unknown names give UNDEFINED and never throw.
		if(unit!= null) {
			try {				
			 return	valueOf(unit.toUpperCase(Locale.ROOT));
			}catch (IllegalArgumentException e) {
				return UNDEFINED;
			}
		}
		
		return UNDEFINED;		
	}
}
