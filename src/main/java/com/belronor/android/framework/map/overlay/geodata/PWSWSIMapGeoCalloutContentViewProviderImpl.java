/*
 * Supplies the callout content for a personal weather station marker. It uses a fixed layout and
 * fills it from the station object plus the PWSDetails produced by the conditions loader.
 * prepareContentView takes the first overlay item's station, casts the loaded data, and builds the
 * inner content view. Its constructor fills every field once, reusing a single StringBuilder that
 * is cleared after each use. Fields that depend on measurement units go through update methods,
 * which updateView calls again. The wind arrow first turns from 90 degrees to the wind direction;
 * when that ends, onAnimationEnd replaces it with an endless swing whose width and pace depend on
 * gust speed.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.PWSDetails;
import com.belronor.android.framework.map.overlay.geodata.model.PersonalWeatherStation;
import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.Constants;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.ServiceUtils;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.framework.utils.UnitsConvertor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PWSWSIMapGeoCalloutContentViewProviderImpl extends AbstractWSIMapGeoCalloutContentViewProviderImpl{
    private static final float WIND_DIRECTION_IMG_PIVOT_X_RELATIVE_POINT = 0.5f;
    private static final float WIND_DIRECTION_IMG_PIVOT_Y_RELATIVE_POINT = 0.5f;
    private static final int MIN_GUSTS_SPEED_FOR_MIN_BOUNCE_DEGREE_OFFSET = 5;
    private static final int MAX_GUSTS_SPEED_FOR_MAX_BOUNCE_DEGREE_OFFSET = 20;
    private static final int MAX_GUSTS_SPEED_FOR_BOUNCE_DURATION = 60;
    private static final float WIND_DIRECTION_ROTATE_ANIMATION_FROM_DEGREES = 90.0f;
    private static final long WIND_DIRECTION_ROTATE_ANIMATION_DURATION_MILLIS = 500l;
    private static final long WIND_DIRECTION_BOUNCE_ANIMATION_DURATION_MILLIS = 1000l;
    private static final long MINUTE_MILLIS = DateUtils.MINUTE_IN_MILLIS;
    private static final long HOUR_MILLIS = DateUtils.HOUR_IN_MILLIS;
    /**
     * Counts of 2 or more get a plural "s", so 1 gives "1 minute ago" and 0 gives "0 second ago".
     */
    private static final long PWS_UPDATED_LABEL_MULTIPLICITY_SUFFIX_THRESHOLD = 2;

    /**
     * Translates icon names from the conditions reply into drawable resource names. The "nt_" keys
     * are night variants; most share their day value, but clear, hazy, mostlysunny, partlycloudy,
     * partlysunny and sunny map to different names at night. An icon name missing from the map
     * looks up null, which hides the weather area.
     */
    private static final Map<String, String> PWS_ICON_WX_ICON_MAPPING = new HashMap<String, String>();
    static {
         PWS_ICON_WX_ICON_MAPPING.put("chanceflurries", "wx_13"); 
         PWS_ICON_WX_ICON_MAPPING.put("chancerain", "wx_09"); 
         PWS_ICON_WX_ICON_MAPPING.put("chancesleet", "wx_05"); 
         PWS_ICON_WX_ICON_MAPPING.put("chancesnow", "wx_13"); 
         PWS_ICON_WX_ICON_MAPPING.put("chancetstorms", "wx_03");
         PWS_ICON_WX_ICON_MAPPING.put("clear", "wx_32"); 
         PWS_ICON_WX_ICON_MAPPING.put("cloudy", "wx_26"); 
         PWS_ICON_WX_ICON_MAPPING.put("flurries", "wx_13"); 
         PWS_ICON_WX_ICON_MAPPING.put("fog", "wx_20"); 
         PWS_ICON_WX_ICON_MAPPING.put("hazy", "wx_32"); 
         PWS_ICON_WX_ICON_MAPPING.put("mostlycloudy", "wx_26"); 
         PWS_ICON_WX_ICON_MAPPING.put("mostlysunny", "wx_34"); 
         PWS_ICON_WX_ICON_MAPPING.put("partlycloudy", "wx_28"); 
         PWS_ICON_WX_ICON_MAPPING.put("partlysunny", "wx_28"); 
         PWS_ICON_WX_ICON_MAPPING.put("sleet", "wx_05"); 
         PWS_ICON_WX_ICON_MAPPING.put("rain", "wx_09"); 
         PWS_ICON_WX_ICON_MAPPING.put("snow", "wx_13"); 
         PWS_ICON_WX_ICON_MAPPING.put("sunny", "wx_32"); 
         PWS_ICON_WX_ICON_MAPPING.put("tstorms", "wx_03"); 
         PWS_ICON_WX_ICON_MAPPING.put("nt_chanceflurries", "wx_13"); 
         PWS_ICON_WX_ICON_MAPPING.put("nt_chancerain", "wx_09"); 
         PWS_ICON_WX_ICON_MAPPING.put("nt_chancesleet", "wx_05"); 
         PWS_ICON_WX_ICON_MAPPING.put("nt_chancesnow", "wx_13"); 
         PWS_ICON_WX_ICON_MAPPING.put("nt_chancetstorms", "wx_03");
         PWS_ICON_WX_ICON_MAPPING.put("nt_clear", "wx_31"); 
         PWS_ICON_WX_ICON_MAPPING.put("nt_cloudy", "wx_26"); 
         PWS_ICON_WX_ICON_MAPPING.put("nt_flurries", "wx_13"); 
         PWS_ICON_WX_ICON_MAPPING.put("nt_fog", "wx_20"); 
         PWS_ICON_WX_ICON_MAPPING.put("nt_hazy", "wx_31"); 
         PWS_ICON_WX_ICON_MAPPING.put("nt_mostlycloudy", "wx_26"); 
         PWS_ICON_WX_ICON_MAPPING.put("nt_mostlysunny", "wx_33"); 
         PWS_ICON_WX_ICON_MAPPING.put("nt_partlycloudy", "wx_27"); 
         PWS_ICON_WX_ICON_MAPPING.put("nt_partlysunny", "wx_27"); 
         PWS_ICON_WX_ICON_MAPPING.put("nt_sleet", "wx_05"); 
         PWS_ICON_WX_ICON_MAPPING.put("nt_rain", "wx_09"); 
         PWS_ICON_WX_ICON_MAPPING.put("nt_snow", "wx_13"); 
         PWS_ICON_WX_ICON_MAPPING.put("nt_sunny", "wx_31"); 
         PWS_ICON_WX_ICON_MAPPING.put("nt_tstorms", "wx_03"); 
    }

    @Override
    protected int getGeoCalloutContentViewLayout() {
        return R.layout.geo_callout_pws_content_layout;
    }

    @Override
    protected WSIMapGeoCalloutContentView prepareContentView(final View view,
                                                             final WSIMapSettingsManager settingsManager,
                                                             final List<GeoOverlayItem> overlayItems,
                                                             final Object data,
                                                             final Bundle savedInstanceState) {
        // The loaded data is cast to PWSDetails, so anything else passed here fails with a
        // ClassCastException.
        return new PWSWSIMapGeoCalloutContentView(view, settingsManager, overlayItems.get(0).getGeoObject().asPersonalWeatherStation(), (PWSDetails)data, savedInstanceState);
    }

    /**
     * Takes the gust speed in mph as passed from onAnimationEnd and returns the swing half-width
     * in degrees. Above 20 it returns 2, below 5 it returns 0.5, and between those it returns
     * speed / 10, so 12 mph gives 1.2. The ends meet the bounds exactly: 5 gives 0.5 and 20 gives
     * 2.0.
     */
    private static float calculateBounceDegreeOffset(final float gustsSpeed) {
        return gustsSpeed > MAX_GUSTS_SPEED_FOR_MAX_BOUNCE_DEGREE_OFFSET ? 2f : gustsSpeed < MIN_GUSTS_SPEED_FOR_MIN_BOUNCE_DEGREE_OFFSET ? 0.5f : gustsSpeed / 10;
    }

    private static long getBounceDuration(final float gustsSpeed) {
        // Faster gusts give a shorter swing period. Above 60 mph it is 500 ms. Otherwise it is
        // 1000 - speed / 30 * 200, truncated to whole milliseconds, so 15 mph gives 900 and 60 mph
        // gives 600.
        return gustsSpeed > MAX_GUSTS_SPEED_FOR_BOUNCE_DURATION ? 500 : (int)(1000f - (gustsSpeed / 30.0f) * 200.0f);
    }

    /**
     * Appends to the caller's builder and does not clear it first.
     */
    private static void createPWSUpdatedTimeStampStr(final PersonalWeatherStation pws, final StringBuilder stampStrBuilder, final Context context) {
        long updatedTimeMillis = pws.getUpdatedMillis();
        // Differences at or below zero are clamped to 1 ms, so a future timestamp lands in the
        // seconds branch as "0 second ago".
        long timeInterval = Math.max(1, ServiceUtils.getCurrentTimeMs() - updatedTimeMillis);
        if (HOUR_MILLIS > timeInterval) {
            String unitsStr;
            // Under an hour the label is relative: 45,000 ms gives "45 seconds ago", and 150,000
            // ms divides down to 2 and gives "2 minutes ago". Integer division truncates, so
            // 119,999 ms still reads "1 minute ago".
            if (MINUTE_MILLIS > timeInterval) {
                unitsStr = "second";
                timeInterval /= 1000;
            } else {
                unitsStr = "minute";
                timeInterval /= 1000;
                timeInterval /= 60;
            }
            if (PWS_UPDATED_LABEL_MULTIPLICITY_SUFFIX_THRESHOLD <= timeInterval) {
                unitsStr += "s";
            }
            stampStrBuilder.append(timeInterval).append(" ").append(unitsStr).append(" ago");
        } else {
            // An hour or more old shows an absolute time. DateTimeHelper.chooseFormat picks
            // between the plain and the _h24 pattern resource. The formatter is built on each call
            // with the default locale and time zone.
            SimpleDateFormat updatedTimeFormatter = new SimpleDateFormat(DateTimeHelper.chooseFormat(R.string.geo_callout_pws_updated_time_date_pattern, R.string.geo_callout_pws_updated_time_date_pattern_h24, context));
            final String updatedTimeStr = updatedTimeFormatter.format(new Date(updatedTimeMillis));
            stampStrBuilder.append(updatedTimeStr);
        }
    }

    /**
     * Holds the callout's views for one station and its loaded details. It listens to the wind
     * arrow's first rotation so it can start the follow-up swing.
     */
    private static final class PWSWSIMapGeoCalloutContentView extends WSIMapGeoCalloutContentView  implements Animation.AnimationListener{
        private final PersonalWeatherStation mPws;
        private final PWSDetails mPwsDetails;
        /**
         * Shared scratch buffer; each use must leave it empty, which the constructor does by
         * deleting its contents after every field it writes.
         */
        private final StringBuilder mSb = new StringBuilder();

        private final TextView mElevationTextView;
        private final TextView mTemperatureTextView;
        private final TextView mFeelsLikeTempTextView;
        private final TextView mWindSpeedTextView;
        private final TextView mWindSpeedUnitsTextView;
        private final View mWindDirectionView;
        private final TextView mWindGustsSpeedTextView;
        private final TextView mWindGustsSpeedUnitsTextView;
        private final TextView mDewPointTextView;
        private final TextView mPressureTextView;
        private final TextView mVisibilityTextView;
        private PWSWSIMapGeoCalloutContentView(final View view,
                                               final WSIMapSettingsManager settingsManager,
                                               final PersonalWeatherStation pws,
                                               final PWSDetails pwsDetails,
                                               final Bundle savedInstanceState) {
            super(view, settingsManager, savedInstanceState);
            mPws = pws;
            mPwsDetails = pwsDetails;

            TextView neighborhoodTextView = (TextView) view.findViewById(R.id.pws_neighborhood);
            final String neighborhoodStr = mPws.getNeighborhood();
            // An empty or null neighborhood hides its row; otherwise it is shown uppercased.
            if(TextUtils.isEmpty(neighborhoodStr)) {
                neighborhoodTextView.setVisibility(View.GONE);
            } else {
                neighborhoodTextView.setText(pws.getNeighborhood().toUpperCase());
            }

            TextView stationInfoStrTextView = (TextView) view.findViewById(R.id.pws_station_info);
            // Builds "id city, state", for example "KXYZ1 Springfield, IL". The state is appended
            // only when a city is present, so a state without a city is dropped.
            mSb.append(pws.getId());
            final String city = pws.getCity();
            if(!TextUtils.isEmpty(city)) {
                mSb.append(" ").append(pws.getCity());
                final String state = pws.getState();
                if(!TextUtils.isEmpty(state)) {
                    mSb.append(", ").append(pws.getState());
                }
            }
            stationInfoStrTextView.setText(mSb);
            mSb.delete(0, mSb.length());

            TextView updatedTimeTextView = (TextView) view.findViewById(R.id.pws_updated_time);
            final Context context = view.getContext();
            createPWSUpdatedTimeStampStr(pws, mSb, context);
            updatedTimeTextView.setText(mSb);
            mSb.delete(0, mSb.length());

            TextView latLngTextView = (TextView) view.findViewById(R.id.pws_geo_coordinates);
            final LatLng pwsPosition = pws.getPosition();
            final Resources res = getResources();
            final WSIMapMeasurementUnitsSettings measurementUnitsSettings = mSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class);
            // Latitude and longitude are narrowed from double to float and formatted with one
            // decimal place through StringsHelper.
            latLngTextView.setText(mSb.append(StringsHelper.getGeoCoordinateStr((float)pwsPosition.latitude, "####0.0", res)).append(", ")
                    .append(StringsHelper.getGeoCoordinateStr((float)pwsPosition.longitude, "####0.0", res)));
            mSb.delete(0, mSb.length());

            mElevationTextView = (TextView) view.findViewById(R.id.pws_elevation);
            updateElevation(res, measurementUnitsSettings);

            // The branding image stays only for stations whose type equals "PWS", ignoring case.
            if(!"PWS".equalsIgnoreCase(pws.getType())) {
                view.findViewById(R.id.pws_wu_branding_image).setVisibility(View.GONE);
            }

            mTemperatureTextView = (TextView) view.findViewById(R.id.pws_temperature);
            updateTemperature(res, measurementUnitsSettings);

            mFeelsLikeTempTextView = (TextView) view.findViewById(R.id.pws_feels_like);
            updateFeelsLikeTemperature(res, measurementUnitsSettings);

            View weatherDataAreaView = view.findViewById(R.id.pws_weather_data_area);
            final String weatherIconDrawableResName = PWS_ICON_WX_ICON_MAPPING.get(pwsDetails.getIcon());
            final String weatherStr = pwsDetails.getWeather();
            // Both a mapped icon and a weather text are required. If either is missing, the whole
            // weather area is hidden and gets no slide-in animation.
            if(TextUtils.isEmpty(weatherIconDrawableResName) ||
               TextUtils.isEmpty(weatherStr)) {
                weatherDataAreaView.setVisibility(View.GONE);
            } else {
                ImageView weatherIconImgView = (ImageView) view.findViewById(R.id.pws_weather_icon);
                // Constants.NO_DATA_ICON_ID is passed as the fallback for a resource name that
                // cannot be resolved.
                weatherIconImgView.setImageResource(ResourceUtils.getDrawableResourceId(weatherIconDrawableResName, context, Constants.NO_DATA_ICON_ID));

                TextView weatherStrTextView = (TextView) view.findViewById(R.id.pws_weather_str);
                weatherStrTextView.setText(weatherStr);

                weatherDataAreaView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_right));

            }

            mWindSpeedTextView = (TextView) view.findViewById(R.id.pws_wind_speed);
            mWindSpeedUnitsTextView = (TextView) view.findViewById(R.id.pws_wind_speed_units);
            updateWindSpeed(res, measurementUnitsSettings);

            final int windDirection = pws.getWindDirection();
            mWindDirectionView = view.findViewById(R.id.pws_wind_direction_img);
            // Rotates about the image centre, since both pivots are 0.5 relative to the view, from
            // 90 degrees to the reported direction.
            final Animation rotateWindDirectionViewAnimation = new RotateAnimation(WIND_DIRECTION_ROTATE_ANIMATION_FROM_DEGREES,
                                                                                   windDirection,
                                                                                   Animation.RELATIVE_TO_SELF,
                                                                                   WIND_DIRECTION_IMG_PIVOT_X_RELATIVE_POINT,
                                                                                   Animation.RELATIVE_TO_SELF,
                                                                                   WIND_DIRECTION_IMG_PIVOT_Y_RELATIVE_POINT);
            rotateWindDirectionViewAnimation.setDuration(WIND_DIRECTION_ROTATE_ANIMATION_DURATION_MILLIS);
            // fillAfter holds the arrow at the wind direction after the turn. The listener lets
            // onAnimationEnd take over from that pose.
            rotateWindDirectionViewAnimation.setFillAfter(true);
            rotateWindDirectionViewAnimation.setAnimationListener(this);
            mWindDirectionView.setAnimation(rotateWindDirectionViewAnimation);

            TextView windDirectionTextView = (TextView) view.findViewById(R.id.pws_wind_direction);
            windDirectionTextView.setText(StringsHelper.getDirectionStr(res, windDirection));

            mWindGustsSpeedTextView = (TextView) view.findViewById(R.id.pws_wind_gusts_speed);
            mWindGustsSpeedUnitsTextView = (TextView) view.findViewById(R.id.pws_wind_gusts_speed_units);
            updateWindGustsSpeed(res, measurementUnitsSettings);

            TextView humidityTextView = (TextView) view.findViewById(R.id.pws_humidity);
            // Humidity is shown as a raw number with "%" and is not refreshed by updateView.
            humidityTextView.setText(mSb.append(pws.getHumidity()).append("%"));
            mSb.delete(0, mSb.length());

            mDewPointTextView = (TextView) view.findViewById(R.id.pws_dew_point);
            updateDewPointTemperature(res, measurementUnitsSettings);

            mPressureTextView = (TextView) view.findViewById(R.id.pws_pressure);
            updatePressure(res, measurementUnitsSettings);

            mVisibilityTextView = (TextView) view.findViewById(R.id.pws_visibility);
            updateVisibility(res, measurementUnitsSettings);

            TextView precipLastHourTextView = (TextView) view.findViewById(R.id.pws_precip_last_hour);
            // Precipitation is always shown in inches with two decimals, whatever the unit
            // settings, and updateView does not refresh it.
            precipLastHourTextView.setText(mSb.append(StringsHelper.formatFloat(pws.getRainInches(), "####0.00"))
                                              .append(" ")
                                              .append("in/hr"));
            mSb.delete(0, mSb.length());

            TextView precipTodayTextView = (TextView) view.findViewById(R.id.pws_precip_today);
            precipTodayTextView.setText(mSb.append(StringsHelper.formatFloat(pws.getDailyRainInches(), "####0.00"))
                                           .append(" ")
                                           .append("in"));
            mSb.delete(0, mSb.length());
        }

        @Override
         public void onAnimationStart(Animation animation) {
        }

         @Override
         public void onAnimationEnd(Animation animation) {
             // Once the arrow has turned to the wind direction, keep it swinging around it according to the gusts
             final float windGustMph = mPws.getWindGustMph();
             final int windDirection = mPws.getWindDirection();
             // For a 12 mph gust the offset is 1.2, so the arrow swings between direction - 1.2
             // and direction + 1.2. With a period of 920 ms, REVERSE mode sends it back and forth
             // forever. The swing animation has no listener, so this handler does not fire again
             // for it.
             final float degreeOffset = calculateBounceDegreeOffset(windGustMph);
             final Animation bounceAnimation = new RotateAnimation(windDirection - degreeOffset,
                                                                   windDirection + degreeOffset,
                                                                   Animation.RELATIVE_TO_SELF,
                                                                   WIND_DIRECTION_IMG_PIVOT_X_RELATIVE_POINT,
                                                                   Animation.RELATIVE_TO_SELF,
                                                                   WIND_DIRECTION_IMG_PIVOT_Y_RELATIVE_POINT);
             bounceAnimation.setRepeatCount(Animation.INFINITE);
             bounceAnimation.setRepeatMode(Animation.REVERSE);
             // BounceInterpolator makes each pass settle with a bounce at its end rather than move
             // evenly.
             bounceAnimation.setInterpolator(new BounceInterpolator());
             bounceAnimation.setDuration(getBounceDuration(windGustMph));
             mWindDirectionView.setAnimation(bounceAnimation);
          }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        protected void updateView() {
            super.updateView();
            final Resources res = getResources();
            final WSIMapMeasurementUnitsSettings measurementUnitsSettings = mSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class);

            updateElevation(res, measurementUnitsSettings);

            updateTemperature(res, measurementUnitsSettings);

            updateFeelsLikeTemperature(res, measurementUnitsSettings);

            updateWindSpeed(res, measurementUnitsSettings);

            updateWindGustsSpeed(res, measurementUnitsSettings);

            updateDewPointTemperature(res, measurementUnitsSettings);

            updatePressure(res, measurementUnitsSettings);

            updateVisibility(res, measurementUnitsSettings);
        }

        /**
         * Elevation is stored in feet and passed with a one-decimal pattern; StringsHelper applies
         * the height units from the settings.
         */
        private void updateElevation(final Resources res, final WSIMapMeasurementUnitsSettings measurementUnitsSettings) {
            mElevationTextView.setText(StringsHelper.applyHeightUnitsForValue(res,
                                                                              mPws.getElevationFeets(),
                                                                              "####0.0",
                                                                              measurementUnitsSettings));
        }

        private void updateTemperature(final Resources res, final WSIMapMeasurementUnitsSettings measurementUnitsSettings) {
            // The station reports Fahrenheit only, so Celsius is derived here. Both values go to
            // getTemperatureString together with the settings.
            final float tempF = mPws.getTemperatureF();
            mTemperatureTextView.setText(StringsHelper.getTemperatureString(res,
                                                                            tempF,
                                                                            UnitsConvertor.convertFahrenheitToCelsius(tempF),
                                                                            false, null,
                                                                            measurementUnitsSettings));
        }

        private void updateFeelsLikeTemperature(final Resources res, final WSIMapMeasurementUnitsSettings measurementUnitsSettings) {
            // Unlike the station temperature, feels-like uses the Fahrenheit and Celsius values
            // exactly as parsed from the reply, with no conversion between them.
            mFeelsLikeTempTextView.setText(StringsHelper.getTemperatureString(res,
                                                                              mPwsDetails.getFeelsLikeTempF(),
                                                                              mPwsDetails.getFeelsLikeTempC(),
                                                                              false, null,
                                                                              measurementUnitsSettings));
        }

        private void updateWindSpeed(final Resources res, final WSIMapMeasurementUnitsSettings measurementUnitsSettings) {
            // The station gives mph, but applySpeedUnitsForMpsValue takes metres per second, so
            // the value is converted first. The unit label is set in its own view.
            mWindSpeedTextView.setText(StringsHelper.applySpeedUnitsForMpsValue(res,
                                                                                UnitsConvertor.convertMPHToMPS(mPws.getWindSpeedMph()),
                                                                                measurementUnitsSettings, false));
            mWindSpeedUnitsTextView.setText(StringsHelper.getCurrentSpeedUnits(res, measurementUnitsSettings));
        }

        private void updateWindGustsSpeed(final Resources res, final WSIMapMeasurementUnitsSettings measurementUnitsSettings) {
            // Gusts follow the same mph to metres-per-second path as wind speed. This mph value
            // also drives the arrow's swing in onAnimationEnd.
            final float windGustMph = mPws.getWindGustMph();
            mWindGustsSpeedTextView.setText(StringsHelper.applySpeedUnitsForMpsValue(res,
                                                                                     UnitsConvertor.convertMPHToMPS(windGustMph),
                                                                                     measurementUnitsSettings, false));
            mWindGustsSpeedUnitsTextView.setText(StringsHelper.getCurrentSpeedUnits(res, measurementUnitsSettings));
        }

        private void updateDewPointTemperature(final Resources res, final WSIMapMeasurementUnitsSettings measurementUnitsSettings) {
            final float dewPointF = mPws.getDewPointF();
            mDewPointTextView.setText(StringsHelper.getTemperatureString(res,
                                                                         dewPointF,
                                                                         UnitsConvertor.convertFahrenheitToCelsius(dewPointF),
                                                                         false, null,
                                                                         measurementUnitsSettings));
        }

        private void updatePressure(final Resources res, final WSIMapMeasurementUnitsSettings measurementUnitsSettings) {
            // Pressure arrives in inches and is converted to millibars before StringsHelper
            // applies the chosen pressure units.
            mPressureTextView.setText(StringsHelper.applyPressureUnitsForValue(res, UnitsConvertor.convertInchesToMillibars(mPws.getPressureInches()), measurementUnitsSettings));
        }

        private void updateVisibility(final Resources res, final WSIMapMeasurementUnitsSettings measurementUnitsSettings) {
         // Visibility comes from the kilometre field of the loaded details, converted to metres
         // for the distance formatter.
         mVisibilityTextView.setText(StringsHelper.applyDistanceUnitsForValue(res,
                                                                              UnitsConvertor.convertKMToMeters(mPwsDetails.getVisibilityKm()),
                                                                              measurementUnitsSettings));
        }
    }
}
