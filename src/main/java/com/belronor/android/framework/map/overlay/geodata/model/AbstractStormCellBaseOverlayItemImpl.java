/*
 * Builds the shared behaviour of storm cell marker items: the callout text from the cell's speed,
 * direction and valid time, and the storm cell region matcher. It also offers the static sizing
 * helpers that AbstractStormCellBaseOverlayItemRegionMatcherImpl calls when it hit-tests the arrow
 * and the cone. Several constants here are read by that matcher, so changing them changes which
 * regions an item is judged to overlap.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.ServiceUtils;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.framework.utils.UnitsConvertor;

import java.text.SimpleDateFormat;

abstract class AbstractStormCellBaseOverlayItemImpl extends AbstractMarkerGeoOverlayItem
{

    static final int STORM_CELL_ARROW_SIZE = 40;
    static final int STORM_CELL_CONE_SWEEP_ANGLE = 60;
    static final int STORM_CELL_SEGMENT_COUNT = 4;

    // Line width of 2.7 dip converted to pixels
    static final float LINE_WIDTH_PX = UnitsConvertor.convertDipToPx(2.7f);

    /**
     * Zoom threshold for the matcher: below this value the direction arrow is tested, and at this
     * value or above it the motion cone is tested.
     */
    static final int CONE_ZOOM_LEVEL = 7;

    /**
     * Pixels added to the cone radius only during region matching, on top of the line width, so
     * the hit area is wider than the computed radius.
     */
    static final float IS_IN_REGION_CONE_RADIUS_CORRECTION = 10;

    /**
     * Returns the cone radius in pixels as the marker radius plus the distance the cell covers at
     * its speed on this zoom. For example, a radius of 12, speed 30 and 0.5 pixels per km give 12
     * + 15 = 27.
     */
    protected static float calculateConeRadius(
            final MarkerGeoOverlayItem stormCellGeoOverlayItem, final int zoom, final Resources resources)
    {
        float markerRadius = stormCellGeoOverlayItem.getMarkerRadius();

        // A marker radius of exactly zero falls back to the radius of the item's drawable,
        // resolved through the given resources.
        if ( 0.0f == markerRadius )
        {
            markerRadius = getMarkerDrawableRadius(stormCellGeoOverlayItem.getDrawable(resources));
        }

        return markerRadius + stormCellGeoOverlayItem.getGeoObject().asStormCellBase().getSpeed() * ServiceUtils.getPixelsPerKm(zoom);
    }

    protected static float getDefaultStormCellArrowSize()
    {
        return UnitsConvertor.convertDipToPx(STORM_CELL_ARROW_SIZE);
    }

    protected AbstractStormCellBaseOverlayItemImpl(final SinglePointGeoObject geoObject)
    {
        super(geoObject);
    }

    @Override
    public String getDescription(final WSIMapSettingsManager settingsManager, final Context context)
    {
        final StormCellBase stormCell = getGeoObject().asStormCellBase();

        final StringBuilder sb = new StringBuilder();

        // The speed and direction lines appear only for a positive speed. The speed is truncated
        // to an int, so 4.9 shows as 4. For a zero speed the text is just the date line and the
        // time line.
        if (stormCell.getSpeed() > 0.0f)
        {
            sb.append(context.getString(R.string.geo_callout_storm_speed))
              .append(' ')
              .append(StringsHelper.getSpeedString(context.getResources(), (int)stormCell.getSpeed(), true, settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class)));

            sb.append('\n')
              .append(context.getString(R.string.geo_callout_storm_direction))
              .append(' ');
            sb.append(StringsHelper.getDirectionStr(context.getResources(), stormCell.getDirection()));

            sb.append('\n');
        }

        sb.append(context.getString(R.string.geo_callout_date))
          .append(' ');

        // The pattern comes from a string resource. The formatter's default locale is used for
        // names and digits.
        SimpleDateFormat formatter = new SimpleDateFormat(context.getString(R.string.geo_callout_date_pattern));
        sb.append(formatter.format(stormCell.getValidTime()));

        // The same formatter is re-patterned to whichever of the two time patterns chooseFormat
        // selects, so the date must already have been appended.
        formatter.applyPattern(DateTimeHelper.chooseFormat(R.string.geo_callout_time_pattern, R.string.geo_callout_time_pattern_h24, context));
        sb.append('\n')
          .append(context.getString(R.string.geo_callout_time))
          .append(' ');
        sb.append(formatter.format(stormCell.getValidTime()));

        return sb.toString();
    }

    @Override
    protected GeoOverlayItemRegionMatcher getRegionMatcher()
    {
        // Every storm cell item shares this one stateless matcher instance.
        return AbstractStormCellBaseOverlayItemRegionMatcherImpl.INSTANCE;
    }

    /**
     * Restores the item from a parcel; all reading is done by the superclass constructor.
     */
    protected AbstractStormCellBaseOverlayItemImpl(Parcel in)
    {
        super(in);
    }
}
