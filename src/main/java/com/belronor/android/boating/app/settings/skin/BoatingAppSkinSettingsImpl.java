/*
 * Stores the boating-specific skin styles in plain fields that start null and are filled through
 * package-private setters. Only code in this package, such as the BoatingAppSkinSettingsParserImpl
 * made by createParser, can call those setters. Getters hand back the stored objects as-is, so a
 * getter called before the fields are filled returns null. The class reports itself as boating
 * skin settings and returns itself for the conversion.
 */
package com.belronor.android.boating.app.settings.skin;

import com.belronor.android.boating.app.BoatingApp;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.skin.SimpleTextView;
import com.belronor.android.framework.app.settings.skin.WSIAppSkinSettingsImpl;
import com.belronor.android.framework.app.settings.skin.WeatherTextPanel;
import com.belronor.android.framework.map.WSIAppSettingsParser;

public class BoatingAppSkinSettingsImpl extends WSIAppSkinSettingsImpl implements
        BoatingAppSkinSettings {


    /**
     * Each field stays null until its matching setter runs.
     */
    private MapWeatherBarSkin mMapWeatherBarSkin;
    private WeatherTextPanel mTempLimit10Min;
    private WeatherTextPanel mTempLimit10Max;
    private TenDayPanel mTenDayPanel;
    private TenDayDetailView mTenDayDetailView;
    private WeatherTextPanel mPrecipitationPercents;
    private SimpleTextView mDayOfWeekText10Days;
    private SimpleTextView mDayOfWeekText10DayDetailView;
    private HourlyContentPanel mHourlyContentPanel;
    private HourlyHeaderPanel mHourlyHeaderPanel;
    private CurrentConditionScreenSkin mNowScreenSkin;
    private VideoListView mVideoListView;
    private ReportsScreenSkin mReportsScreenSkin;

	/**
	 * Does nothing boating-specific, so every field below starts null.
	 */
	public BoatingAppSkinSettingsImpl(BoatingApp boatingApp, WSIAppSettingsManager settingsManager) {
		super(boatingApp, settingsManager);
	}

    /**
     * Pairs with getTempLimit10MaxSkin. Each is set separately, so one may be filled while the
     * other is still null.
     */
    @Override
    public WeatherTextPanel getTempLimit10MinSkin() {
        return mTempLimit10Min;
    }

    @Override
    public WeatherTextPanel getTempLimit10MaxSkin() {
        return mTempLimit10Max;
    }

    @Override
    public WeatherTextPanel getPrecipitationPercentsSkin() {
        return mPrecipitationPercents;
    }

    @Override
    public TenDayPanel getTenDayPanelSkin() {
        return mTenDayPanel;
    }

    @Override
    public TenDayDetailView getTenDayDetailViewSkin() {
        return mTenDayDetailView;
    }

    @Override
    public SimpleTextView getDayOfWeekText10DaysSkin() {
        return mDayOfWeekText10Days;
    }

    @Override
    public SimpleTextView getDayOfWeekText10DayDetailViewSkin() {
        return mDayOfWeekText10DayDetailView;
    }

    @Override
    public HourlyContentPanel getHourlyContentPanelSkin() {
        return mHourlyContentPanel;
    }

    @Override
    public HourlyHeaderPanel getHourlyHeaderPanelSkin() {
        return mHourlyHeaderPanel;
    }

    @Override
    public CurrentConditionScreenSkin getNowScreenSkin() {
        return mNowScreenSkin;
    }

    @Override
    public VideoListView getVideoListViewSkin() {
        return mVideoListView;
    }

    @Override
    public MapWeatherBarSkin getMapWeatherBarSkin() {
        return mMapWeatherBarSkin;
    }

    @Override
    public ReportsScreenSkin getReportsScreenSkin() {
        return mReportsScreenSkin;
    }

	/**
	 * Always true here, together with asBoatingAppSkinSettings returning this, so a caller holding
	 * the general settings type can check and then convert without instanceof.
	 */
	@Override
	public boolean isBoatingAppSkinSettings() {
		return true;
	}

	@Override
	public BoatingAppSkinSettings asBoatingAppSkinSettings() {
		return this;
	}

	/**
	 * Returns a new parser on each call, bound to mContext and to this object.
	 */
	@Override
	public WSIAppSettingsParser createParser() {
		return new BoatingAppSkinSettingsParserImpl(mContext, this);
	}

    /**
     * None of the setters check for null, so passing null clears a style that was already set.
     */
    void setMapWeatherBarSkin(MapWeatherBarSkin mapWeatherBarSkin) {
        mMapWeatherBarSkin = mapWeatherBarSkin;
    }

    void setReportsScreenSkin(ReportsScreenSkin reportsScreenSkin) {
        mReportsScreenSkin = reportsScreenSkin;
    }

    void setTempLimit10MinSkin(WeatherTextPanel tempLimit10Min) {
        mTempLimit10Min = tempLimit10Min;
    }

    void setTempLimit10MaxSkin(WeatherTextPanel tempLimit10Max) {
        mTempLimit10Max = tempLimit10Max;
    }

    void setTenDayPanelSkin(TenDayPanel tenDayPanel) {
        mTenDayPanel = tenDayPanel;
    }

    void setTenDayDetailViewSkin(TenDayDetailView tenDayDetailView) {
        mTenDayDetailView = tenDayDetailView;
    }

    void setDayOfWeekText10DaysSkin(SimpleTextView dayOfWeekText10Days) {
        mDayOfWeekText10Days = dayOfWeekText10Days;
    }

    /**
     * Distinct from setDayOfWeekText10DaysSkin: the two day-of-week styles fill separate fields.
     */
    void setDayOfWeekText10DayDetailViewSkin(
            SimpleTextView dayOfWeekText10DayDetailView) {
        mDayOfWeekText10DayDetailView = dayOfWeekText10DayDetailView;
    }

    void setHourlyContentPanelSkin(HourlyContentPanel hourlyContentPanel) {
        mHourlyContentPanel = hourlyContentPanel;
    }

    void setHourlyHeaderPanelSkin(HourlyHeaderPanel hourlyHeaderPanel) {
        mHourlyHeaderPanel = hourlyHeaderPanel;
    }

    void setNowScreenSkin(CurrentConditionScreenSkin nowScreenSkin) {
        mNowScreenSkin = nowScreenSkin;
    }

    /**
     * Fills the object returned by getVideoListViewSkin.
     */
    void setVideoListViewSkin(VideoListView videoListView) {
        mVideoListView = videoListView;
    }

    /**
     * Fills the object returned by getPrecipitationPercentsSkin.
     */
    void setPrecipitationPercentsSkin(WeatherTextPanel precipitationPercents) {
        mPrecipitationPercents = precipitationPercents;
    }

}
