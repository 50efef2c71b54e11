/*
 * Holds five configuration strings: domain, release, culture, member id and map id. They sit in
 * final fields set once by a package-private constructor. TeSerraBuilder in this package creates
 * instances, and the getters only read the values back.
 */
package com.belronor.android.framework.map.settings.overlaydataprovider;

public class TeSerra
{
    private final String mDomain;
    private final String mRelease;
    private final String mCulture;
    private final String mMemberId;
    private final String mMapId;


    TeSerra( String domain, String release, String culture, String memberId, String mapId )
    {
        mDomain = domain;
        mRelease = release;
        mCulture = culture;
        mMemberId = memberId;
        mMapId = mapId;
    }


    public String getDomain()
    {
        return mDomain;
    }


    public String getRelease()
    {
        return mRelease;
    }


    public String getCulture()
    {
        return mCulture;
    }


    public String getMemberId()
    {
        return mMemberId;
    }


    public String getMapId()
    {
        return mMapId;
    }
}
