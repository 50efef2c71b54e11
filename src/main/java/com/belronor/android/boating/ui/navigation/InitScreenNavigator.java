/*
 * Navigator for the first-run flow, covering destination 1010 (license agreement) and destination
 * 1011 (first-run location selection). Both destinations are leaf endpoints with no children. Each
 * one maps to a fixed fragment tag through a static SparseArray, which getDestinationTag reads.
 * chooseNext reuses a fragment already registered under that tag, or creates one and adds it to
 * activity_root in the caller's transaction.
 */
package com.belronor.android.boating.ui.navigation;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;

import com.belronor.android.boating.ui.fragment.FirstApplicationRunLocationFragment;
import com.belronor.android.boating.ui.fragment.LicenseAgreementFragment;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.WSIAppFragmentActivity;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.navigation.AbstractNavigator;
import com.belronor.android.framework.app.ui.navigation.DestinationEndPoint;
import com.belronor.android.framework.app.ui.navigation.DestinationEndPointBuilder;
import com.belronor.android.framework.app.ui.navigation.DestinationEndPointBuilderFactory;
import com.belronor.android.intellicast.R;

import java.util.HashSet;
import java.util.Set;

public class InitScreenNavigator extends AbstractNavigator {

    private static final String TAG_LICENSE_AGREEMENT = "tag_license_agreement";
    private static final String TAG_LOCATION_SELECTION = "tag_location_selection";

    /**
     * Destination-to-tag table used by getDestinationTag. It holds exactly two entries, 1010 and
     * 1011, and uses the same tag constants that chooseNext passes to findFragmentByTag and
     * ft.add.
     */
    private static final SparseArray<String> DESTINATIONS_TO_TAGS_MAPPING;
    static {
        DESTINATIONS_TO_TAGS_MAPPING = new SparseArray<String>();
        DESTINATIONS_TO_TAGS_MAPPING.append(1010, TAG_LICENSE_AGREEMENT);
        DESTINATIONS_TO_TAGS_MAPPING.append(1011, TAG_LOCATION_SELECTION);
    }

    public InitScreenNavigator(WSIAppFragmentActivity context) {
        super(context);
    }

    /**
     * Any destination other than 1010 or 1011 has no entry in the SparseArray, so this returns
     * null.
     */
    @Override
    protected String getDestinationTag(int destination) {
        return DESTINATIONS_TO_TAGS_MAPPING.get(destination);
    }

    @Override
    protected Set<DestinationEndPoint> initDestinationEndPoints() {
        Set<DestinationEndPoint> structure = new HashSet<DestinationEndPoint>();

        DestinationEndPointBuilder builder = DestinationEndPointBuilderFactory.createDestinationEndPointBuilder();

        structure.add(createDestinationEndPoint(builder, 1010, null));
        structure.add(createDestinationEndPoint(builder, 1011, null));

        return structure;
    }

    /**
     * Both destinations are added to activity_root, so they sit on the whole activity layout. The
     * transaction is not committed here. An unknown destination only logs a warning and returns
     * null, because there is no superclass fallback.
     */
    @Override
    protected WSIAppFragment chooseNext(int destination, FragmentManager fm, FragmentTransaction ft) {
        WSIAppFragment f = null;

        switch (destination) {
            case 1010:
                if (AppConfigInfo.DEBUG) {
                    Log.d(mTag, "chooseNext :: destination [POPUP_LICENSE_AGREEMENT]");
                }

                f = (WSIAppFragment) fm.findFragmentByTag(TAG_LICENSE_AGREEMENT);
                if (f == null) {
                    if (AppConfigInfo.DEBUG) {
                        Log.d(mTag, "chooseNext :: creating fragment [POPUP_LICENSE_AGREEMENT]");
                    }
                    f = new LicenseAgreementFragment();
                    ft.add(R.id.activity_root, f, TAG_LICENSE_AGREEMENT);
                }

                break;
            case 1011:
                if (AppConfigInfo.DEBUG) {
                    Log.d(mTag, "chooseNext :: destination [POPUP_LOCATION_SELECTION]");
                }

                f = (WSIAppFragment) fm.findFragmentByTag(TAG_LOCATION_SELECTION);
                if (f == null) {
                    if (AppConfigInfo.DEBUG) {
                        Log.d(mTag, "chooseNext :: crating fragment [POPUP_LOCATION_SELECTION]");
                    }

                    final FirstApplicationRunLocationFragment resultFragment = 
                                                                    new FirstApplicationRunLocationFragment();

                    // The assignment inside the argument sets f to the new fragment in the same
                    // statement that adds it, so the method returns it.
                    ft.add(R.id.activity_root, f = resultFragment, TAG_LOCATION_SELECTION);
                }

                break;

            default:
                if (AppConfigInfo.DEBUG) {
                    Log.w(mTag, "chooseNext :: unknown destination");
                }

        }

        return f;
    }

}
