/*
 * Holds one overlay's identity: an id, the geo data provider that supplies it, and the string
 * parameters passed to that provider. Setters fill the fields one at a time. getGeoFeatureId then
 * hands the parameters to the provider's data helper to get a feature id. Equality and hashing use
 * only the id and the parameter map, so the provider takes no part in comparisons.
 */
package com.belronor.android.framework.map.settings.geodata;

import com.belronor.android.framework.map.overlay.dataprovider.IGeoDataProvider;

import java.util.Map;

/**
 * This class is designed to define overlay parameters based on 
 * data provider implementation and its parameters. 
 */
public class OverlayDefinition
{
    private String mId;
    private IGeoDataProvider mDataProvider;
    private Map <String, String> mDataProviderParameters;


    public String getId()
    {
        return mId;
    }


    public void setId( String id )
    {
        mId = id;
    }


    public IGeoDataProvider getDataProvider()
    {
        return mDataProvider;
    }


    public void setDataProvider( IGeoDataProvider dataProvider )
    {
        mDataProvider = dataProvider;
    }


    public Map <String, String> getDataProviderParameters()
    {
        return mDataProviderParameters;
    }


    public void setDataProviderParameters( Map <String, String> dataProviderParameters )
    {
        mDataProviderParameters = dataProviderParameters;
    }


    /**
     * Returns null while no provider is set. Otherwise the parameter map, which may still be null,
     * is passed unchanged to the provider's data helper.
     */
    public String getGeoFeatureId()
    {
        return mDataProvider != null ? 
                    mDataProvider.getDataHelper().getGeoFeatureId(mDataProviderParameters) : null;
    }


    /**
     * Combines the parameter map's hash and then the id's hash with a multiplier of 31, using 0
     * for a null field. The provider is left out to match equals. Example: with both fields null,
     * the result goes 1, then 31 * 1 + 0 = 31, then 31 * 31 + 0 = 961.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + ( ( mDataProviderParameters == null ) ? 0 : mDataProviderParameters.hashCode() );
        result = prime * result + ( ( mId == null ) ? 0 : mId.hashCode() );
        return result;
    }


    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        // Compares exact runtime classes, so a subclass instance never equals a plain
        // OverlayDefinition.
        if ( getClass() != obj.getClass() )
            return false;
        OverlayDefinition other = ( OverlayDefinition ) obj;
        // Two null parameter maps count as equal, and the ids are compared the same way.
        if ( mDataProviderParameters == null )
        {
            if ( other.mDataProviderParameters != null )
                return false;
        }
        else if ( !mDataProviderParameters.equals( other.mDataProviderParameters ) )
            return false;
        if ( mId == null )
        {
            if ( other.mId != null )
                return false;
        }
        else if ( !mId.equals( other.mId ) )
            return false;
        return true;
    }

}
