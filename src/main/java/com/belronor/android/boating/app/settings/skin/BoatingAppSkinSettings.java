/*
 * Skin contract for the boating screens. On top of the framework skin settings, it exposes style
 * objects for the ten-day, hourly, current-conditions, video-list, map weather bar and reports
 * views. It also extends BoatingAppSettings, so an implementation can answer
 * isBoatingAppSkinSettings and return itself from asBoatingAppSkinSettings.
 */
package com.belronor.android.boating.app.settings.skin;

import com.belronor.android.boating.app.settings.BoatingAppSettings;
import com.belronor.android.framework.app.settings.skin.SimpleTextView;
import com.belronor.android.framework.app.settings.skin.WSIAppSkinSettings;
import com.belronor.android.framework.app.settings.skin.WeatherTextPanel;

public interface BoatingAppSkinSettings extends WSIAppSkinSettings, BoatingAppSettings {

	public WeatherTextPanel getTempLimit10MinSkin();

    public WeatherTextPanel getTempLimit10MaxSkin();

    public WeatherTextPanel getPrecipitationPercentsSkin();

    public TenDayPanel getTenDayPanelSkin();

    public TenDayDetailView getTenDayDetailViewSkin();

    public SimpleTextView getDayOfWeekText10DaysSkin();

    public SimpleTextView getDayOfWeekText10DayDetailViewSkin();

    public HourlyContentPanel getHourlyContentPanelSkin();

    public HourlyHeaderPanel getHourlyHeaderPanelSkin();

    public CurrentConditionScreenSkin getNowScreenSkin();

    public VideoListView getVideoListViewSkin();

    public MapWeatherBarSkin getMapWeatherBarSkin();

    public ReportsScreenSkin getReportsScreenSkin();
}
