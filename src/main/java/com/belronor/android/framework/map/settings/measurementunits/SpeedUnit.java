/*
 * Lists the speed units and parses one from a name.
 */
package com.belronor.android.framework.map.settings.measurementunits;

public enum SpeedUnit
{
    MPH, KPH, KNOTS;

    public static SpeedUnit fromName( String speedUnitName )
    {
        SpeedUnit unit = null;
        
        if ( speedUnitName != null )
        {
            try
            {
                // Default-locale upper-casing makes "kph" match KPH. A null or unknown name, such
                // as "kmh", yields MPH.
                unit = valueOf( speedUnitName.toUpperCase() );
            }
            catch ( IllegalArgumentException e )
            {
                // Ignore exception.
            }
        }
        
        return unit != null ? unit : MPH;
    }
}
