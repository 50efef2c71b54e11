/*
 * Lists the temperature units, F and C, and parses one from a name.
 */
package com.belronor.android.framework.map.settings.measurementunits;

public enum TemperatureUnit
{
    F, C;
    
    public static TemperatureUnit fromName( String temperatureUnitName )
    {
        TemperatureUnit unit = null;
        
        if ( temperatureUnitName != null )
        {
            try
            {
                // Only the single letters match after upper-casing, so "c" gives C, while
                // "Celsius" or null falls back to F.
                unit = valueOf( temperatureUnitName.toUpperCase() );
            }
            catch ( IllegalArgumentException e )
            {
                // Ignore exception.
            }
        }
        
        return unit != null ? unit : F;
    }
}
