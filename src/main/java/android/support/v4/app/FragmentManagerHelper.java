package android.support.v4.app;

import com.belronor.android.framework.map.settings.MapConfigInfo;

/**
 * Lives in the support library's package to reach the package-private debug flag of its fragment
 * manager, so the fragment manager logs exactly when the application's debug flag is on.
 */
public final class FragmentManagerHelper {

    private FragmentManagerHelper() {
    }

    /**
     * Copies the application's debug flag to the fragment manager; call after the flag changes.
     */
    public static void updateFragmentManagerDebug() {
        FragmentManagerImpl.DEBUG = MapConfigInfo.DEBUG;
    }
}
