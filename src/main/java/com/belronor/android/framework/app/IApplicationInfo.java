package com.belronor.android.framework.app;

/**
 * Name and version of the running application, as shown to users and reported to outside
 * services.
 */
public interface IApplicationInfo {

    /**
     * @return the application's label
     */
    String getAppName();

    /**
     * @return the application's version name
     */
    String getAppVersion();
}
