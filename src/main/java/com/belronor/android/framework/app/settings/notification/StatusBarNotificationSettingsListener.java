/*
 * Callback for changes to the status bar notification setting.
 */
package com.belronor.android.framework.app.settings.notification;

public interface StatusBarNotificationSettingsListener {

    public void onStatusBarNotificationSettingsChanged(boolean useStatusBar);

}
