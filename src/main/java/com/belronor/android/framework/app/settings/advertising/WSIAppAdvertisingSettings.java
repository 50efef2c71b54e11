/*
 * A contract for whether advertising is shown, plus two advertising identifier strings.
 */
package com.belronor.android.framework.app.settings.advertising;

import com.belronor.android.framework.app.settings.WSIAppSettings;

public interface WSIAppAdvertisingSettings extends WSIAppSettings {

    boolean shouldDisplayAdvertising();
    String getWSIAdvertisingID();
    String getClientAdvertisingID();
}
