/*
 * Builds TeSerra values field by field. The constructor copies an existing TeSerra when one is
 * given, and each setter replaces one field and returns the builder for chaining. build then makes
 * a new TeSerra from the current fields.
 */
package com.belronor.android.framework.map.settings.overlaydataprovider;

public class TeSerraBuilder
{
    private String mDomain;
    private String mRelease;
    private String mCulture;
    private String mMemberId;
    private String mMapId;

    public TeSerraBuilder( TeSerra teserra )
    {
        // A null source leaves all five fields null, so build yields a TeSerra with every value
        // null unless setters fill them first.
        if ( teserra != null )
        {
            setDomain( teserra.getDomain() ).setRelease( teserra.getRelease() ).setCulture( teserra.getCulture() )
                    .setMemberId( teserra.getMemberId() ).setMapId( teserra.getMapId() );
        }
    }


    public TeSerraBuilder setDomain( String domain )
    {
        mDomain = domain;
        return this;
    }


    public TeSerraBuilder setRelease( String release )
    {
        mRelease = release;
        return this;
    }


    public TeSerraBuilder setCulture( String culture )
    {
        mCulture = culture;
        return this;
    }


    public TeSerraBuilder setMemberId( String memberId )
    {
        mMemberId = memberId;
        return this;
    }


    public TeSerraBuilder setMapId( String mapId )
    {
        mMapId = mapId;
        return this;
    }


    /**
     * The builder stays usable after this call. Later setters do not change TeSerra objects
     * already built, because those hold their strings in final fields.
     */
    public TeSerra build()
    {
        return new TeSerra( mDomain, mRelease, mCulture, mMemberId, mMapId );
    }
}
