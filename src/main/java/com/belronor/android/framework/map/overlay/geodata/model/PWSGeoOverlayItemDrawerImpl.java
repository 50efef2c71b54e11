/*
 * Paints one personal weather station on a map canvas: an optional filled extra-geometry path, a
 * filled circle at the station, and its temperature text centered on the circle. The fill color
 * comes from a palette bitmap when one is passed, otherwise from a built-in Fahrenheit step table,
 * and the text turns white or black depending on that fill's brightness. Projection coordinates
 * are scaled by the bitmap-to-screen factor before drawing. Scratch Paint, PointF, Rect, Path and
 * Matrix objects are borrowed from shared pools and returned in a finally block, and the render
 * callback is polled between steps so a canceled render stops early.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

import com.belronor.android.framework.map.overlay.RenderOverlayTaskCallback;
import com.belronor.android.framework.map.overlay.WSIMapProjection;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.framework.utils.UnitsConvertor;

class PWSGeoOverlayItemDrawerImpl
        extends AbstractGeoOverlayItemDrawer
{
    /**
     * Alpha applied to every fill color, whether it comes from the step table or from the palette
     * bitmap.
     */
    private static final int OVERLAY_ITEM_COLOR_ALPHA = 215;
    /**
     * Alpha for the label text, slightly more opaque than the fill.
     */
    private static final int OVERLAY_ITEM_TEXT_COLOR_ALPHA = 230;

    /**
     * Keys are Fahrenheit thresholds; SparseIntArray keeps keys sorted ascending, so index order
     * runs from coldest to hottest, which the lookup loop relies on.
     */
    private static final SparseIntArray PWS_TEMP_F_COLOR_PALETTE;

    static
    {
        PWS_TEMP_F_COLOR_PALETTE = new SparseIntArray();

        // The -9999 and 9999 entries bracket the 5-degree steps; -9999 sorts to index 0 and so
        // also supplies the fallback color when no key matches.
        PWS_TEMP_F_COLOR_PALETTE.put(-9999, Color.argb(OVERLAY_ITEM_COLOR_ALPHA,  17,  17,  17));
        PWS_TEMP_F_COLOR_PALETTE.put(-60, Color.argb(OVERLAY_ITEM_COLOR_ALPHA,  17,  17,  17));
        PWS_TEMP_F_COLOR_PALETTE.put(-55, Color.argb(OVERLAY_ITEM_COLOR_ALPHA,  33,   0, 107));
        PWS_TEMP_F_COLOR_PALETTE.put(-50, Color.argb(OVERLAY_ITEM_COLOR_ALPHA,  76,   0, 107));
        PWS_TEMP_F_COLOR_PALETTE.put(-45, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 107,   0, 107));
        PWS_TEMP_F_COLOR_PALETTE.put(-40, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 130,   0, 130));
        PWS_TEMP_F_COLOR_PALETTE.put(-35, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 153,   0, 153));
        PWS_TEMP_F_COLOR_PALETTE.put(-30, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 179,   0, 179));
        PWS_TEMP_F_COLOR_PALETTE.put(-25, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 204,   0, 204));
        PWS_TEMP_F_COLOR_PALETTE.put(-20, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 230,   0, 230));
        PWS_TEMP_F_COLOR_PALETTE.put(-15, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 255,   0, 255));
        PWS_TEMP_F_COLOR_PALETTE.put(-10, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 209,   0, 255));
        PWS_TEMP_F_COLOR_PALETTE.put( -5, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 158,   0, 255));
        PWS_TEMP_F_COLOR_PALETTE.put(  0, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 102,   0, 255));
        PWS_TEMP_F_COLOR_PALETTE.put(  5, Color.argb(OVERLAY_ITEM_COLOR_ALPHA,   0,   0, 255));
        PWS_TEMP_F_COLOR_PALETTE.put( 10, Color.argb(OVERLAY_ITEM_COLOR_ALPHA,   0,  74, 255));
        PWS_TEMP_F_COLOR_PALETTE.put( 15, Color.argb(OVERLAY_ITEM_COLOR_ALPHA,   0, 115, 255));
        PWS_TEMP_F_COLOR_PALETTE.put( 20, Color.argb(OVERLAY_ITEM_COLOR_ALPHA,   0, 163, 255));
        PWS_TEMP_F_COLOR_PALETTE.put( 25, Color.argb(OVERLAY_ITEM_COLOR_ALPHA,   0, 204, 255));
        PWS_TEMP_F_COLOR_PALETTE.put( 30, Color.argb(OVERLAY_ITEM_COLOR_ALPHA,   0, 230, 255));
        PWS_TEMP_F_COLOR_PALETTE.put( 35, Color.argb(OVERLAY_ITEM_COLOR_ALPHA,   0, 255, 255));
        PWS_TEMP_F_COLOR_PALETTE.put( 40, Color.argb(OVERLAY_ITEM_COLOR_ALPHA,   0, 255, 179));
        PWS_TEMP_F_COLOR_PALETTE.put( 45, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 127, 255,   0));
        PWS_TEMP_F_COLOR_PALETTE.put( 50, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 206, 255,   0));
        PWS_TEMP_F_COLOR_PALETTE.put( 55, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 255, 255,   0));
        PWS_TEMP_F_COLOR_PALETTE.put( 60, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 255, 230,   0));
        PWS_TEMP_F_COLOR_PALETTE.put( 65, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 255, 204,   0));
        PWS_TEMP_F_COLOR_PALETTE.put( 70, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 255, 174,   0));
        PWS_TEMP_F_COLOR_PALETTE.put( 75, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 255, 153,   0));
        PWS_TEMP_F_COLOR_PALETTE.put( 80, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 255, 127,   0));
        PWS_TEMP_F_COLOR_PALETTE.put( 85, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 255,  79,   0));
        PWS_TEMP_F_COLOR_PALETTE.put( 90, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 255,   0,   0));
        PWS_TEMP_F_COLOR_PALETTE.put( 95, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 255,  69,  69));
        PWS_TEMP_F_COLOR_PALETTE.put(100, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 255, 104, 104));
        PWS_TEMP_F_COLOR_PALETTE.put(105, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 255, 135, 135));
        PWS_TEMP_F_COLOR_PALETTE.put(110, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 255, 158, 158));
        PWS_TEMP_F_COLOR_PALETTE.put(115, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 255, 181, 181));
        PWS_TEMP_F_COLOR_PALETTE.put(120, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 255, 207, 207));
        PWS_TEMP_F_COLOR_PALETTE.put(125, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 255, 232, 232));
        // Same color as the 125 entry, so temperatures from 120 up to just below 9999 all share
        // it.
        PWS_TEMP_F_COLOR_PALETTE.put(9999, Color.argb(OVERLAY_ITEM_COLOR_ALPHA, 255, 232, 232));
    }

    public static final Parcelable.Creator<GeoOverlayItemDrawer> CREATOR =
            new Parcelable.Creator<GeoOverlayItemDrawer>()
            {
                public GeoOverlayItemDrawer createFromParcel(Parcel in)
                {
                    // The drawer holds no state, so unparcelling reads nothing and returns the
                    // shared singleton.
                    return INSTANCE;
                }

                public GeoOverlayItemDrawer[] newArray(int size) {
                    return new GeoOverlayItemDrawer[size];
                }
            };

    static final GeoOverlayItemDrawer INSTANCE = new PWSGeoOverlayItemDrawerImpl();

    @Override
    public void draw(GeoOverlayItem geoOverlayItem,
                     int currentZoomFactor,
                     WSIMapProjection mapProjection,
                     RenderOverlayTaskCallback renderTaskCallback,
                     Canvas displayCanvas,
                     double bitmapToScreenPixelsScaleFactor,
                     WSIMapSettingsManager wsiMapSettingsManager,
                     Resources resources,
                     Bitmap mapTempPaletteBitmap)
    {
        // Checked before any pooled object is taken, so an early return here needs no cleanup.
        if (renderTaskCallback.isCanceled())
        {
            return;
        }

        // Each object taken here must get a matching notifyInstanceNotInUse in the finally block
        // below.
        Paint pwsOverlayItemPaint = GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.takeInstance();
        Paint pwsOverlayItemTextPaint = GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.takeInstance();
        PointF point = GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.takeInstance();
        Rect textRect = GeoDataModelUtilityStuff.RECT_INSTANCES_POOL.takeInstance();
        Path pwsOverlayItemPath = GeoDataModelUtilityStuff.PATH_INSTANCES_POOL.takeInstance();
        PersonalWeatherStation pws = geoOverlayItem.getGeoObject().asPersonalWeatherStation();
        Matrix matrixTmp = GeoDataModelUtilityStuff.MATRIX_INSTANCES_POOL.takeInstance();

        try
        {
            // Nothing is drawn for a released projection; returning inside the try still runs the
            // finally block.
            if (mapProjection.isReleased())
            {
                return;
            }

            float pwsTemp = pws.getTemperatureF();
            // The same color fills both the extra path and the circle, and later picks the text
            // color.
            int pwsOverlayItemColor = getColorForTemperature(pwsTemp, mapTempPaletteBitmap);

            pwsOverlayItemPaint.setColor(pwsOverlayItemColor);
            pwsOverlayItemPaint.setStyle(Paint.Style.FILL);
            pwsOverlayItemPaint.setAntiAlias(true);

            // The path is drawn only when the builder reports success; its coordinates are in
            // projection pixels, so it is scaled by the bitmap factor first.
            if (!renderTaskCallback.isCanceled() &&
                PWSOverlayItemImpl.createPwsAdditionalGeometryPath(pws, mapProjection, pwsOverlayItemPath, renderTaskCallback))
            {
                matrixTmp.setScale((float)bitmapToScreenPixelsScaleFactor, (float)bitmapToScreenPixelsScaleFactor);
                pwsOverlayItemPath.transform(matrixTmp);

                displayCanvas.drawPath(pwsOverlayItemPath, pwsOverlayItemPaint);
            }

            // Station position in projection pixels, then multiplied by the same factor as the
            // path so circle, path and text line up; e.g. a point at (200, 120) with factor 1.5
            // lands at (300, 180).
            mapProjection.toOnScreenCoordinates(pws.getPosition(), point);

            point.x *= bitmapToScreenPixelsScaleFactor;
            point.y *= bitmapToScreenPixelsScaleFactor;

            float overlayItemBitmapRadius =
                    (float)(Constants.PWS_OVERLAY_ITEM_ICON_RADIUS_PIXELS * bitmapToScreenPixelsScaleFactor);

            // Last cancel check before the circle and text; the path may already be on the canvas.
            if (renderTaskCallback.isCanceled())
            {
                return;
            }

            displayCanvas.drawCircle(point.x, point.y, overlayItemBitmapRadius, pwsOverlayItemPaint);

            final WSIMapMeasurementUnitsSettings measurementUnitsSettings = wsiMapSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class);
            // The helper gets both the Fahrenheit value and its Celsius conversion cast to int,
            // which truncates toward zero (e.g. 29°F is about -1.67°C and becomes -1), plus the
            // unit settings.
            String pwsTempStr = StringsHelper.getTemperatureString(resources,
                    pwsTemp,
                    (int)UnitsConvertor.convertFahrenheitToCelsius(pwsTemp),
                    true,
                    null,
                    measurementUnitsSettings);

            // Text color is chosen from the fill's luminance so the label stays readable on both
            // light and dark fills.
            pwsOverlayItemTextPaint.setColor(getTextColorForBackgroundColor(pwsOverlayItemColor));
            pwsOverlayItemTextPaint.setTextSize(
                    (float)(Constants.PWS_OVERLAY_ITEM_TEXT_HEIGHT_PIXELS * bitmapToScreenPixelsScaleFactor));

            pwsOverlayItemTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            // Get the text bounds in order to center them
            pwsOverlayItemTextPaint.getTextBounds(pwsTempStr, 0, pwsTempStr.length(), textRect);

            // calculate the text height & width
            float textWidth = textRect.right - textRect.left;
            // getTextBounds gives the tight glyph box relative to the baseline, so top is usually
            // negative; the difference is the visible height.
            float textHeight = textRect.bottom - textRect.top;

            if (!renderTaskCallback.isCanceled())
            {
                // drawText takes the left end of the baseline, so shifting left by half the width
                // and down by half the height centers the text on the circle; e.g. width 30 and
                // height 12 at (100, 100) draw from (85, 106).
                displayCanvas.drawText(pwsTempStr, point.x - textWidth / 2, point.y + textHeight / 2,
                        pwsOverlayItemTextPaint);
            }
        }
        finally
        {
            // Runs on every exit from the try, including the early returns and exceptions.
            GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.notifyInstanceNotInUse(pwsOverlayItemPaint);
            GeoDataModelUtilityStuff.PAINT_INSTANCES_POOL.notifyInstanceNotInUse(pwsOverlayItemTextPaint);
            GeoDataModelUtilityStuff.POINT_F_INSTANCES_POOL.notifyInstanceNotInUse(point);
            GeoDataModelUtilityStuff.RECT_INSTANCES_POOL.notifyInstanceNotInUse(textRect);
            GeoDataModelUtilityStuff.PATH_INSTANCES_POOL.notifyInstanceNotInUse(pwsOverlayItemPath);
            GeoDataModelUtilityStuff.MATRIX_INSTANCES_POOL.notifyInstanceNotInUse(matrixTmp);
        }
    }

    /**
     * Without a palette bitmap, returns the color of the first table key strictly greater than the
     * temperature: 72.4°F and 70°F both give the 75 entry (255, 153, 0), so each key colors the 5
     * degrees just below it. NaN, or any value of 9999 and above, matches no key and falls back to
     * index 0. With a palette, the bitmap color is used with the fixed alpha.
     */
    private static int getColorForTemperature(float temperature, Bitmap palette)
    {
        int fillColor = PWS_TEMP_F_COLOR_PALETTE.valueAt(0);

        if (palette == null)
        {
            for (int i = 0; i < PWS_TEMP_F_COLOR_PALETTE.size(); i++)
            {
                int tempForColor = PWS_TEMP_F_COLOR_PALETTE.keyAt(i);

                if (temperature < tempForColor)
                {
                    fillColor = PWS_TEMP_F_COLOR_PALETTE.valueAt(i);
                    break;
                }
            }

            return fillColor;
        }

        // Only the RGB channels of the palette color are kept; its alpha is replaced with the
        // overlay alpha.
        int pwsTempColor = UnitsConvertor.convertFahrenheitTempToColor(temperature, palette);

        return Color.argb(OVERLAY_ITEM_COLOR_ALPHA,
                Color.red(pwsTempColor),
                Color.green(pwsTempColor),
                Color.blue(pwsTempColor));
    }

    /**
     * Weighted brightness on 0..255 (weights 299/587/114 per thousand, alpha ignored, integer
     * division). Pure blue gives 114*255/1000 = 29, below 125, so white text; yellow (255, 255, 0)
     * gives 225, so black text.
     */
    private static int getTextColorForBackgroundColor(int backgroundColor)
    {
        int colorsLuminance = (299 * Color.red(backgroundColor)
                             + 587 * Color.green(backgroundColor)
                             + 114 * Color.blue(backgroundColor)) / 1000;

        if (colorsLuminance < 125)
        {
            return Color.argb(OVERLAY_ITEM_TEXT_COLOR_ALPHA, 255, 255, 255);
        }
        else
        {
            return Color.argb(OVERLAY_ITEM_TEXT_COLOR_ALPHA, 0, 0, 0);
        }
    }
}
