/*
 * Holds a domain, a mobile token and a vendor id in final fields. Its package-private constructor
 * means only code in this package can create one, and the getters just read the values back.
 */
package com.belronor.android.framework.map.settings.overlaydataprovider;

public class Inrix
{
    private final String mDomain;
    private final String mMobileToken;
    private final String mVendorId;


    Inrix( String domain, String mobileToken, String vendorId )
    {
        mDomain = domain;
        mMobileToken = mobileToken;
        mVendorId = vendorId;
    }


    public String getDomain()
    {
        return mDomain;
    }


    public String getMobileToken()
    {
        return mMobileToken;
    }


    public String getVendorId()
    {
        return mVendorId;
    }
}
