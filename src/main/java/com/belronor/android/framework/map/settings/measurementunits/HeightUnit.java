/*
 * Lists the height units and parses one from a name, defaulting to FEET.
 */
package com.belronor.android.framework.map.settings.measurementunits;

public enum HeightUnit
{
    FEET, METER;
    
    public static HeightUnit fromName( String heightUnitName )
    {
        HeightUnit unit = null;
        
        if ( heightUnitName != null )
        {
            try
            {
                // Upper-cases with the device's default locale, so "meter" matches METER. A name
                // with no matching constant throws, is ignored, and ends in FEET.
                unit = valueOf( heightUnitName.toUpperCase() );
            }
            catch ( IllegalArgumentException e )
            {
                // Ignore exception.
            }
        }
        
        return unit != null ? unit : FEET;
    }
}
