package com.belronor.android.framework.map.settings.measurementunits;

public enum DistanceUnit
{
    MILES, KM, NMI;
    
    /**
     * Case-insensitive lookup; null or unknown names yield MILES instead of throwing.
     */
    public static DistanceUnit fromName( String distanceUnitName )
    {
        DistanceUnit unit = null;
        
        if ( distanceUnitName != null )
        {
            try
            {
                // The name must match a constant after upper-casing, e.g. "km" gives KM.
                unit = valueOf( distanceUnitName.toUpperCase() );
            }
            catch ( IllegalArgumentException e )
            {
                // Ignore exception.
            }
        }
        
        return unit != null ? unit : MILES;
    }
    
}
