/*
 * Static factory that builds the push notification manager from the app, its settings manager and
 * its location manager, exposing it only through the PushNotificationManager interface.
 */
package com.belronor.android.framework.app.notification;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;

public class PushNotificationManagerFactory {

    private PushNotificationManagerFactory() {

    }

    /**
     * Each call creates a new instance; nothing is cached here.
     */
    public static final PushNotificationManager createPushNotificationManager(final WSIApp wsiApp, final WSIAppSettingsManager settingsManager, final LocationManager locationManager) {

        return new PushNotificationManagerImpl(wsiApp, settingsManager, locationManager);
    }
}
