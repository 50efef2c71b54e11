/*
 * Collects tide fields through chained setters and add calls, then build passes the position, the
 * data type and the three lists to a new TideImpl. The add methods append to separate lists, so
 * callers add one time, one type and one height per tide to keep the indexes aligned as TideImpl
 * expects.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.ArrayList;
import java.util.List;

class TideBuilderImpl
    extends AbstractGeoObjectBuilder
    implements TideBuilder {

    private String mSiteId;
    private String mName;
    private List<String> mTideTimes = new ArrayList<String>();
    private List<String> mTideHeights = new ArrayList<String>();
    private List<String> mTideTypes = new ArrayList<String>();

    @Override
    public TideBuilder setPosition(final LatLng position) {
        super.setPosition(position);
        return this;
    }

    @Override
    public TideBuilder setGeoDataType(final GeoDataType dataType) {
        super.setGeoDataType(dataType);
        return this;
    }

    @Override
    public TideBuilder setSiteId(final String siteId) {
        mSiteId = siteId;
        return this;
    }

    @Override
    public TideBuilder setName(final String name) {
        mName = name;
        return this;
    }

    @Override
    public TideBuilder addTideTime(final String time) {
        mTideTimes.add(time);
        return this;
    }

    @Override
    public TideBuilder addTideHeight(final String height) {
        mTideHeights.add(height);
        return this;
    }

    @Override
    public TideBuilder addTideType(final String type) {
        mTideTypes.add(type);
        return this;
    }

    //------------------------------------------------------------------------------------------

    @Override
    public TideBuilder reset() {
        super.reset();

        mSiteId = null;
        mName = null;
        // Fresh lists replace the old ones instead of clearing them, because the last built Tide
        // holds those same list objects and clearing would empty that Tide too.
        mTideTimes = new ArrayList<String>();
        mTideHeights = new ArrayList<String>();
        mTideTypes = new ArrayList<String>();

        return this;
    }

    @Override
    public Tide build() {
        // No copy is made, so add calls after build and before reset also change the Tide just
        // built.
        return new TideImpl(mPosition, mDataType, mSiteId, mName, mTideTimes, mTideHeights, mTideTypes);
    }
}
