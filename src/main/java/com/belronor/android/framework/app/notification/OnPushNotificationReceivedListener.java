/*
 * Callback that receives the Intent for a received push notification.
 */
package com.belronor.android.framework.app.notification;

import android.content.Intent;

public interface OnPushNotificationReceivedListener {

    void onPushNotificationReceived(Intent intent);
}
