package com.belronor.android.framework.app.settings.notification;

import com.belronor.android.framework.app.settings.WSIAppSettings;

/**
 * Interface to access some notification related application settings.
 */
public interface WSIAppNotificationSettings extends WSIAppSettings {



    /**
     * Current mode deciding which weather alerts produce notifications; see
     * WeatherAlertNotificationMode for the CRITICAL and ALL values.
     */
    WeatherAlertNotificationMode getWeatherAlertNotificationMode();

    void setWeatherAlertNotificationMode(final WeatherAlertNotificationMode mode);

    /**
     * Whether to use status bar notification and store state in settings.
     *
     * @param useStatusBarNotification boolean
     */
    void setUseStatusBarNotification(final boolean useStatusBarNotification);

    /**
     * whether to show wheather alert notification in the status bar.
     *
     * @return boolean
     */
    boolean useStatusBarNotification();

    /**
     * Set use LED lights for weather alert notification anno into settings.
     *
     * @param useNotificationLedLights boolean
     */
    void setUseNotificationLedLights(final boolean useNotificationLedLights);

    /**
     * Whether weather alert notifications should flash the LED lights.
     */
    boolean useNotificationLedLights();

    /**
     * Whether to use sound for weather alert notification and store state in settings.
     *
     * @param useNotificationSound boolean
     */
    void setUseNotificationSound(final boolean useNotificationSound) ;

    /**
     * Whether weather alert notifications should play a sound.
     */
    boolean useNotificationSounds();

    /**
     * Set whether to use vibrate on notification anno in the settings.
     *
     * @param useNotificationVibro boolean
     */
    void setUseNotificationVibro(final boolean useNotificationVibro);

    /**
     * Whether weather alert notifications should vibrate.
     */
    boolean useNotificationVibro();

    /**
     * Set the value to determine when to use status bar notification where notification
     * settings may cahnge.
     *
     * @param listener StatusBarNotificationSettingsListener
     */
    void registerStatusBarNotificationSettingsChangeListener(final StatusBarNotificationSettingsListener listener);

    /**
     * Using already registered listener this method unregister it so clients no more receive
     * notification about settings changements.
     *
     * @param listener StatusBarNotificationSettingsListener
     */
    void unregisterStatusBarNotificationSettingsChangeListener(final StatusBarNotificationSettingsListener listener);

    /**
     * Get registration URL.
     *
     * @return String
     */
    String getPushNotificationRegisterUrl();

    /**
     * Get unregistration URL.
     * @return String
     */
    String getPushNotificationUnregisterUrl();

    /**
     * Get site code.
     * @return String
     */
    String getPushNotificationServiceSiteCode();
}
