/*
 * Marker overlay item for a single hurricane position: it turns the position's fields into callout
 * text and picks a marker drawable from the position's type and current flag.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.StringsHelper;

class HurricanePositionOverlayItemImpl extends AbstractMarkerGeoOverlayItem {
    /**
     * Minimum number of space-separated pieces the valid time must have before the date and time
     * lines are added to the callout.
     */
    private static final int DATE_TIME_PARTS = 6;

    public static final Parcelable.Creator<HurricanePositionOverlayItemImpl> CREATOR = new Parcelable.Creator<HurricanePositionOverlayItemImpl>() {

        @Override
        public HurricanePositionOverlayItemImpl[] newArray(int size) {
            return new HurricanePositionOverlayItemImpl[size];
        }

        @Override
        public HurricanePositionOverlayItemImpl createFromParcel(Parcel source) {
            return new HurricanePositionOverlayItemImpl(source);
        }
    };

    HurricanePositionOverlayItemImpl(HurricanePosition hurricanePosition) {
        super(hurricanePosition);
    }

    private HurricanePositionOverlayItemImpl(Parcel source) {
        super(source);
    }

    /**
     * Builds the callout text line by line: strength only for the HURRICANE type, then direction,
     * then speed and max winds formatted with the measurement unit settings, then date and time.
     */
    @Override
    public String getDescription(WSIMapSettingsManager settingsManager, Context context) {
        HurricanePosition position = getGeoObject().asHurricanePosition();
        final StringBuilder sb = new StringBuilder();

        if (HurricanePosition.Type.HURRICANE == position.getType()) {
            sb.append(context.getString(R.string.geo_callout_hurricane_strength)).append(' ').append(position.getStrength());
            sb.append('\n');
        }

        sb.append(context.getString(R.string.geo_callout_storm_direction)).append(' ').append(position.getDirection());
        sb.append('\n');

        sb.append(context.getString(R.string.geo_callout_storm_speed)).append(' ')
                .append(StringsHelper.getSpeedString(context.getResources(),
                        position.getSpeed(), true, settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class)));
        sb.append('\n');

        sb.append(context.getString(R.string.geo_callout_hurricane_max_winds)).append(' ')
                .append(StringsHelper.getSpeedString(context.getResources(),
                        position.getMaxWinds(), true, settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class)));
        sb.append('\n');

        // Splits on single spaces. For six pieces "a b c d e f", the date line shows "a b c" and
        // the time line "d e f", each with a trailing space. Fewer than six pieces drop both
        // lines, and pieces beyond six are ignored.
        final String[] dateTime = position.getValidTime().split(" ");
        if (dateTime.length >= DATE_TIME_PARTS) {
            sb.append(context.getString(R.string.geo_callout_date)).append(' ').append(dateTime[0]).append(' ');
            sb.append(dateTime[1]).append(' ').append(dateTime[2]).append(' ');
            sb.append('\n');
            sb.append(context.getString(R.string.geo_callout_time)).append(' ').append(dateTime[3]).append(' ');
            sb.append(dateTime[4]).append(' ').append(dateTime[5]).append(' ');
        }

        return sb.toString();
    }

    /**
     * The marker depends on the type and the current flag. For example, a TROPICAL_DEPRESSION that
     * is not current gives hurricane_green, and UNKNOWN always gives wx_86.
     */
    @Override
    public Drawable getDrawable(Resources resources) {
        HurricanePosition position = getGeoObject().asHurricanePosition();
        return resources.getDrawable(
                position.getType().getMarkerDrawableResId(position.isCurrent()));
    }
}
