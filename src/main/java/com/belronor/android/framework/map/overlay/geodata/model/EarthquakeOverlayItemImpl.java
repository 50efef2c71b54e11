/*
 * Builds the map marker for one earthquake: its callout text, an icon chosen by date index and a
 * marker radius that grows with magnitude. Every method reads the wrapped geo object through
 * asEarthquake, so the item must wrap an earthquake. The callout prefers the parsed Date,
 * formatted with localized patterns, and falls back to the raw date and time strings when no Date
 * can be parsed.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.UnitsConvertor;

import java.text.SimpleDateFormat;
import java.util.Date;

class EarthquakeOverlayItemImpl extends AbstractMarkerGeoOverlayItem {

    /**
     * Two decimals, so a magnitude of 4.5 shows as 4.50; String.format uses the default locale for
     * the decimal separator.
     */
    private final static String MAGNITUDE_FORMAT = "%.2f";
    /**
     * Magnitudes at or above this value all get the same marker radius.
     */
    private final static int    MAX_EARTHQUAKE_MAGNITUDE = 8;
    private final static double EARTHQUAKE_RADIUS_STEP = 2.7;
    private final static double MIN_EARTHQUAKE_MARKER_RADIUS = 8.7;

    EarthquakeOverlayItemImpl(final Earthquake earthquake) {
        super(earthquake);
    }

    @Override
    public String getDescription(final WSIMapSettingsManager mapSettingsManager,
            final Context context) {
        final Earthquake earthquake = getGeoObject().asEarthquake();
        final StringBuilder description = new StringBuilder();
        description.append(context.getString(R.string.geo_callout_earthquake_magnitude)).append(' ')
                .append(String.format(MAGNITUDE_FORMAT, earthquake.getMagnitude()));
        description.append(context.getString(R.string.geo_callout_earthquake_region)).append(' ')
                .append(earthquake.getRegion());
        Date dateTime = earthquake.getDateTime();
        final String strDate, strTime;
        if (null != dateTime) {
            // One formatter serves both parts. It first formats the date, then its pattern is
            // swapped for the time pattern that DateTimeHelper picks from the two time resources,
            // and it formats the same Date again.
            final SimpleDateFormat formatter = new SimpleDateFormat(
                    context.getString(R.string.geo_callout_date_pattern));
            strDate = formatter.format(dateTime);
            formatter.applyPattern(DateTimeHelper.chooseFormat(R.string.geo_callout_time_pattern,
                    R.string.geo_callout_time_pattern_h24, context));
            strTime = formatter.format(dateTime);
        } else {
            // Without a parsed Date the stored strings are shown as they are.
            strDate = earthquake.getDate();
            strTime = earthquake.getTime();
        }
        description.append('\n').append(context.getString(R.string.geo_callout_date)).append(' ')
                .append(strDate);
        description.append('\n').append(context.getString(R.string.geo_callout_time)).append(' ')
                .append(strTime);
        return description.toString();
    }

    @Override
    public Drawable getDrawable(final Resources resources) {
        int resourceId = 0;
        // Date indexes 1 to 4 each map to their own drawable.
        switch (getGeoObject().asEarthquake().getDateIndex()) {
        case 1:
            resourceId = R.drawable.earthquake_date1;
            break;
        case 2:
            resourceId = R.drawable.earthquake_date2;
            break;
        case 3:
            resourceId = R.drawable.earthquake_date3;
            break;
        case 4:
            resourceId = R.drawable.earthquake_date4;
            break;
        }
        return resources.getDrawable(resourceId);
    }

    @Override
    public int getMarkerRadius() {
        // The radius in dip is the minimum plus 2.7 per magnitude point, capped at magnitude 8.
        // Magnitude 5 gives 8.7 + 13.5 = 22.2, and magnitude 9 gives 8.7 + 21.6 = 30.3. The result
        // is converted to pixels and truncated to int.
        double radius = MIN_EARTHQUAKE_MARKER_RADIUS;
        final float magnitude = getGeoObject().asEarthquake().getMagnitude();
        if (MAX_EARTHQUAKE_MAGNITUDE > magnitude) {
            radius += magnitude * EARTHQUAKE_RADIUS_STEP;
        } else {
            radius += MAX_EARTHQUAKE_MAGNITUDE * EARTHQUAKE_RADIUS_STEP;
        }
        return (int) UnitsConvertor.convertDipToPx(radius);
    }

    public static final Parcelable.Creator<EarthquakeOverlayItemImpl> CREATOR
            = new Parcelable.Creator<EarthquakeOverlayItemImpl>() {
        public EarthquakeOverlayItemImpl[] newArray(int size) {
            return new EarthquakeOverlayItemImpl[size];
        }
        public EarthquakeOverlayItemImpl createFromParcel(Parcel source) {
            return new EarthquakeOverlayItemImpl(source);
        }
    };

    private EarthquakeOverlayItemImpl(Parcel source) {
        super(source);
    }
}
