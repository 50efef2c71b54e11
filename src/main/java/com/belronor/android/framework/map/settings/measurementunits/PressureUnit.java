/*
 * Lists the pressure units and parses one from a name.
 */
package com.belronor.android.framework.map.settings.measurementunits;

import java.util.Locale;

public enum PressureUnit
{
    INCHES, MILLIBARS;
    
    public static PressureUnit fromName( String pressureUnitName )
    {
        PressureUnit unit = null;
        
        if ( pressureUnitName != null )
        {
            try
            {
                // Locale.ROOT upper-casing makes "millibars" match MILLIBARS on any device locale.
                // A null or unknown name leaves unit null, and the method returns INCHES.
                unit = valueOf( pressureUnitName.toUpperCase(Locale.ROOT) );
            }
            catch ( IllegalArgumentException e )
            {
                // Ignore exception.
            }
        }
        
        return unit != null ? unit : INCHES;
    }
}
