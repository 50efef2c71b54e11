/*
 * Registration interface for OnPushNotificationReceivedListener callbacks, with matching register
 * and unregister methods.
 */
package com.belronor.android.framework.app.notification;

public interface PushNotificationManager {

    void registerOnPushNotificationReceivedListener(OnPushNotificationReceivedListener listener);

    void unregisterOnPushNotificationReceivedListener(OnPushNotificationReceivedListener listener);
}
