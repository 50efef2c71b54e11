/*
 * Lists the app's screens, each pairing a numeric id with a flag for whether it is a tab screen.
 * getInstanceByScreenID maps an id back to its constant. Each constant also holds a raw name that
 * stays null until setScreenRawName gets a non-empty string. Enum constants are single instances,
 * so that name is shared by every user of the constant.
 */
package com.belronor.android.app.ui;

import android.text.TextUtils;

import com.belronor.android.framework.app.ui.IApplicationScreenDetails;

/**
 * Refer to any screen of the application by id.
 */
public enum ApplicationScreenDetails implements IApplicationScreenDetails
{
    /**
     * Constants passed true are the tab screens. Their ids are not contiguous: 7 is SETTINGS, and
     * 14 is declared after 16.
     */
    MAP(1, true),
    TEN_DAYS_FORECAST(2, true),
    HOURLY_FORECAST(3, true),
    ALERTS(4, true),
    MRSS(5, true),
    HELP(6, true),
    WEB_PAGE(9, true),
    RSS(10, true),
    UGC(11, true),
    SURVEYS(16, true),
    CURRENT_SCREEN(14, true),
    REPORTS(15, true),


    /**
     * Non-tab screens use 7 and the 50s through 80s. Every id in the enum is distinct, so an id
     * lookup finds at most one match.
     */
    SETTINGS(7, false),
    TEN_DAYS_DETAIL( 50, false),
    LOCATIONS( 51, false),
    SPLASH( 52, false),
    ALERT_DETAILS( 53, false),
    RSS_DETAILS( 54, false),
    MAP_GEO_CALLOUT( 55, false),
    LOCATION_SEARCH( 56, false),
    SURVEY_DETAILS(57, false),
    REQUEST_LOCATION_FOR_SURVEY(58, false),
    LOCATION_NICKNAME(59, false),

    RSS_OPENED(70, false),
    VIDEO_OPENED(71, false),

    HELP_DETAIL(80, false),
    HELP_ABOUT(81, false),

    //UGC
    UGC_FORM(82, false),

    LEGEND(83, false);

    private String screenRawName;
    private int screenID;
    private boolean isTabScreen;

    private ApplicationScreenDetails(final int screenID, final boolean isTabScreen)
    {
        this.screenID = screenID;
        this.isTabScreen = isTabScreen;
    }

    /**
     * Null or empty input is ignored, so a name that has been set cannot be cleared through this
     * method.
     */
    public void setScreenRawName(final String name)
    {
        if (!TextUtils.isEmpty(name))
        {
            screenRawName = name;
        }
    }

    public String getScreenRawName()
    {
        return screenRawName;
    }


    /**
     * Also false for a name never set, because the field starts null.
     */
    public boolean isScreenRawNameSet()
    {
        return !TextUtils.isEmpty(screenRawName);
    }

    public int getScreenID()
    {
        return screenID;
    }

    public boolean isTabScreen()
    {
        return isTabScreen;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose id matches. It
     * returns null for an unknown id, such as 8 or 12, so callers must check the result.
     */
    public static ApplicationScreenDetails getInstanceByScreenID(final int screenID)
    {
        ApplicationScreenDetails result = null;
        for ( ApplicationScreenDetails instance : values())
        {
            if (instance.screenID == screenID)
            {
                result = instance;
                break;
            }
        }
        return result;
    }

}
