/*
 * Navigator for an activity with no destinations to move between. Navigation requests are only
 * logged, Back is always left to the activity, and no destination is ever active. Dialogs still
 * work through the base class, which falls back to the builder registered last under each dialog
 * id.
 */
package com.belronor.android.framework.app.ui.navigation;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

/**
 * Navigator of an activity that has a single screen (locations, settings, widget
 * configuration...): it has no destinations to move between and only shows the dialogs its
 * screen registers.
 */
public class DefaultNavigator extends Navigator {

    public DefaultNavigator(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void navigateTo(int destination, Bundle params) {
        // The request is dropped: no fragment changes and no navigation listener is told.
        Log.w(mTag, "navigateTo :: destination " + destination + " is not supported");
    }

    /**
     * There is no screen to go back to; the activity handles Back itself.
     */
    @Override
    public boolean popBackStack() {
        return false;
    }

    @Override
    public boolean isDestinationActive(int destination) {
        // Always false, because this navigator never shows a destination.
        return false;
    }

    /**
     * The activity has one screen, so the dialog registered last under an id is the one shown.
     */
    @Override
    protected int getCurrentScreenId() {
        // getBuilder looks up this id first, so a builder registered under screen id
        // DESTINATION_NONE wins over the fallback.
        return DESTINATION_NONE;
    }
}
