/*
 * Base navigator for map activities that resolves the map destination to a single map fragment. It
 * finds the fragment by tag and reuses it, or, when it is missing, creates one through
 * createMapAuxiliaryFragment and adds it to the transaction it is given, in the subclass's content
 * holder view. Other destinations give null from this class, so subclasses handle their own ids in
 * their override of chooseNext and pass the rest here.
 */
package com.belronor.android.framework.app.ui.navigation;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.fragment.WSIAppMapAuxiliaryFragment;

/**
 * Navigator of an activity that shows a map: it knows destination 1, the map, whose fragment the
 * application creates; subclasses add their own destinations and fall back to this class.
 */
public abstract class WSIMapActivityNavigationManager extends AbstractNavigator {

    /**
     * Destination id of the map. Subclasses must use other ids for their own screens.
     */
    public static final int DESTINATION_MAP = 1;

    /**
     * Tag that ties the map fragment to this navigator, so a recreated activity finds the restored
     * instance.
     */
    private static final String TAG_MAP_FRAGMENT = "map_fragment";

    public WSIMapActivityNavigationManager(FragmentActivity activity) {
        super(activity);
    }

    /**
     * @return id of the view that holds the screens' fragments
     */
    protected abstract int getFragmentContentHolderViewId();

    /**
     * @return a new fragment of the application's map screen
     */
    protected abstract WSIAppMapAuxiliaryFragment createMapAuxiliaryFragment();

    @Override
    protected WSIAppFragment chooseNext(int destination, FragmentManager fm, FragmentTransaction ft) {
        WSIAppFragment f = null;

        if (destination == DESTINATION_MAP) {
            if (AppConfigInfo.DEBUG) {
                Log.d(mTag, "chooseNext :: destination [SCREEN_MAP]");
            }

            // Looking up by tag before creating keeps exactly one map fragment in the manager,
            // including after the activity is recreated.
            f = (WSIAppFragment) fm.findFragmentByTag(TAG_MAP_FRAGMENT);
            if (f == null) {
                if (AppConfigInfo.DEBUG) {
                    Log.d(mTag, "chooseNext :: creating fragment [SCREEN_MAP]");
                }

                f = createMapAuxiliaryFragment();
                // The fragment is added only to the pending transaction, so until it is committed
                // fm.findFragmentByTag still misses it.
                ft.add(getFragmentContentHolderViewId(), f, TAG_MAP_FRAGMENT);
            }
        }

        // Null means this class does not know the destination.
        return f;
    }
}
