/*
 * Combines several tile data providers into one ITilesDataProvider by passing each call on to a
 * HashSet of child providers. The expiry check stops at the first child that reports expired, and
 * the future-mode check stops at the first child that reports unsupported. Loading asks each child
 * for its own expiry before loading it. A URL request goes to the first child whose data helper
 * recognises the tile map. Both constructors build a CompositeDataProviderDataHelper from the
 * children's helpers. Parceling writes the children as an array, and the private constructor
 * rebuilds the set and the helper from that array.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.ParseException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompositeTilesDataProvider implements ITilesDataProvider {
    /**
     * Duplicates, as judged by the children's equals and hashCode, are dropped. Iteration order is
     * unspecified, so "first child" in the methods below means first in hash order. equals and
     * hashCode compare only this set.
     */
    private Set<ITilesDataProvider> mTilesDataProviders = new HashSet<ITilesDataProvider>();    
    private IOverlayDataProviderDataHelper mDataHelper;


    /**
     * Reached only through CREATOR. Each unparceled element is cast to ITilesDataProvider. The
     * helper list is built from the set after duplicates are removed, unlike in the public
     * constructor.
     */
    private CompositeTilesDataProvider(Parcel source){
        Parcelable[] dataProviders = source.readParcelableArray( CompositeTilesDataProvider.class.getClassLoader() );
        for ( Parcelable dataProvider : dataProviders ) {
            mTilesDataProviders.add( (ITilesDataProvider) dataProvider );
        }
        List<IOverlayDataProviderDataHelper> dataHelpers = new ArrayList<IOverlayDataProviderDataHelper>();
        for ( ITilesDataProvider tilesDataProvider : mTilesDataProviders ) {
            dataHelpers.add( tilesDataProvider.getDataHelper() );
        }
        mDataHelper = new CompositeDataProviderDataHelper( dataHelpers );
    }


    /**
     * A null list leaves the set empty and mDataHelper null, so getDataHelper then returns null.
     * Helpers are taken from the input list, so a provider listed twice adds its helper twice even
     * though the set keeps it once.
     */
    public CompositeTilesDataProvider(final List<ITilesDataProvider> tilesDataProviders){
        if ( tilesDataProviders != null ){
            mTilesDataProviders.addAll( tilesDataProviders );
            List<IOverlayDataProviderDataHelper> dataHelpers = new ArrayList<IOverlayDataProviderDataHelper>();
            for ( ITilesDataProvider tilesDataProvider : tilesDataProviders ) {
                dataHelpers.add( tilesDataProvider.getDataHelper() );
            }
            mDataHelper = new CompositeDataProviderDataHelper( dataHelpers );
        }
    }

    @Override
    public boolean isTilesDataExpired(final Bundle params, 
            final Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders) {
        // An empty set yields false. The assignment inside the condition keeps the value that
        // ended the loop, so the result is true as soon as any child is expired.
        boolean isTilesDataExpired = false;
        for ( ITilesDataProvider tilesDataProvider : mTilesDataProviders ) {
            if ( ( isTilesDataExpired = tilesDataProvider.isTilesDataExpired( params, overlayDataHolders ) ) ) {
                break;
            }
        }
        return isTilesDataExpired;
    }


    @Override
    public void loadTileMapsData(
            final Bundle params, 
            final Map<OverlayDataProvider, OverlayDataProviderDataHolder> overlayDataHolders)
            throws ConnectionException, ParseException {
        // An exception from one child ends the loop, so children later in hash order are not
        // loaded on that call.
        for ( ITilesDataProvider tilesDataProvider : mTilesDataProviders ) {
            // each provider should check if data is expired or not... it will have its own set of parameters and extra information
            if ( tilesDataProvider.isTilesDataExpired( params, overlayDataHolders ) ) {
                tilesDataProvider.loadTileMapsData( params, overlayDataHolders );
            }
        }
    }

    @Override
    public void putTileMapsRequestParams(final Bundle params, final WSIMapSettingsManager mapSettingsManager) 
            throws XmlParseException, ConnectionException{
        // All children write into the same Bundle, so a child writing a key already present
        // replaces the earlier value, in unspecified order.
        for ( ITilesDataProvider tilesDataProvider : mTilesDataProviders ) {
            tilesDataProvider.putTileMapsRequestParams( params, mapSettingsManager );
        }
    }

    @Override
    public boolean isFutureDisplayModeSupported() {
        // Starts true, so an empty set reports support. The first child returning false ends the
        // loop with false.
        boolean isFutureDisplayModeSupported = true;
        for ( ITilesDataProvider tilesDataProvider : mTilesDataProviders ) {
            if ( !( isFutureDisplayModeSupported = tilesDataProvider.isFutureDisplayModeSupported() ) ) {
                break;
            }
        }
        return isFutureDisplayModeSupported;
    }

    @Override
    public String getTileRequestUrl(
            final int x,
            final int y,
            final int zoom,
            final ITileMap tileMap,
            final WSIMapSettingsManager mapSettingsManager) {
        String tileRequestUrl = null;
        for ( final ITilesDataProvider tilesDataProvider : mTilesDataProviders ) {
            // A non-null identifier means this child's helper recognises the map. For example,
            // INRIXDataHelper returns an id only for IINRIXTileMap instances. If no child matches,
            // the result stays null.
            final String identifier = tilesDataProvider.getDataHelper().getTileMapIdentifier( tileMap );
            if ( identifier != null ) {
                tileRequestUrl = tilesDataProvider.getTileRequestUrl( x, y, zoom, tileMap, mapSettingsManager );
                break;
            }
        }
        return tileRequestUrl;
    }

    @Override
    public IOverlayDataProviderDataHelper getDataHelper() {
        return mDataHelper;
    }

    @Override
    public String toString() {
        return "CompositeTilesDataProvider [tilesDataProviders = " + mTilesDataProviders + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash depends only on the set, so composites holding equal children hash and compare
        // equal whatever order the children were added in.
        result = prime * result + ( ( mTilesDataProviders == null ) ? 0 : mTilesDataProviders.hashCode() );
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if ( this == obj ) return true;
        if ( obj == null ) return false;
        if ( getClass() != obj.getClass() ) return false;
        CompositeTilesDataProvider other = (CompositeTilesDataProvider) obj;
        if ( mTilesDataProviders == null ) {
            if ( other.mTilesDataProviders != null ) return false;
        } else if ( !mTilesDataProviders.equals( other.mTilesDataProviders ) ) return false;
        return true;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array follows the set's iteration order. That order does not matter, because reading
        // it back refills a HashSet.
        dest.writeParcelableArray( mTilesDataProviders.toArray( new Parcelable[mTilesDataProviders.size()] ), flags );
    }

    public static final Parcelable.Creator<CompositeTilesDataProvider> CREATOR = new Parcelable.Creator<CompositeTilesDataProvider>() {

        @Override
        public CompositeTilesDataProvider createFromParcel(Parcel source) {
            return new CompositeTilesDataProvider( source );
        }

        @Override
        public CompositeTilesDataProvider[] newArray(int size) {
            return new CompositeTilesDataProvider[size];
        }
    };



}
