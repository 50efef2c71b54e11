/*
 * Pairs a numeric screen id with the raw name reported for that screen.
 */
package com.belronor.android.framework.app.ui;

/**
 * Names an application screen to analytics: its id and the raw name reported for it.
 */
public interface IApplicationScreenDetails {

    int getScreenID();

    String getScreenRawName();
}
