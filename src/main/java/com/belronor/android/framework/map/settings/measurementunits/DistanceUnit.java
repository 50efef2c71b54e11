/*
 * Lists the distance units and parses one from a name.
 */
package com.belronor.android.framework.map.settings.measurementunits;

import java.util.Locale;

public enum DistanceUnit
{
    MILES, KM, NMI;
    
    public static DistanceUnit fromName( String distanceUnitName )
    {
        DistanceUnit unit = null;
        
        if ( distanceUnitName != null )
        {
            try
            {
                // Upper-casing with Locale.ROOT makes "km" match KM on any device locale. An
                // unknown name throws, is ignored, and ends in the MILES fallback below, as a null
                // name does.
                unit = valueOf( distanceUnitName.toUpperCase(Locale.ROOT) );
            }
            catch ( IllegalArgumentException e )
            {
                // Ignore exception.
            }
        }
        
        return unit != null ? unit : MILES;
    }
    
}
