/*
 * Navigation manager for the main activity's screens. Each integer destination maps to one
 * fragment with a fixed tag. initDestinationEndPoints declares the navigable tree, in which
 * destinations 2, 4 and 10 each own one detail child (1000, 1001 and 1002). chooseNext resolves a
 * destination by reusing the fragment already registered under its tag, or by creating it and
 * adding it to the caller's transaction. Detail screens also record their list screen in the
 * inherited mParent field. Destinations this class does not handle fall through to the superclass
 * chooseNext.
 */
package com.belronor.android.boating.ui.navigation;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.belronor.android.boating.ui.fragment.AlertDetailsFragment;
import com.belronor.android.boating.ui.fragment.AlertsListFragment;
import com.belronor.android.boating.ui.fragment.BoatingHelpFragment;
import com.belronor.android.boating.ui.fragment.BoatingMapAuxiliaryFragment;
import com.belronor.android.boating.ui.fragment.CurrentConditionScreenFragment;
import com.belronor.android.boating.ui.fragment.HourlyForecastFragment;
import com.belronor.android.boating.ui.fragment.ReportsFragment;
import com.belronor.android.boating.ui.fragment.RssDeatailsFragment;
import com.belronor.android.boating.ui.fragment.RssListFragment;
import com.belronor.android.boating.ui.fragment.SplashFragment;
import com.belronor.android.boating.ui.fragment.TenDayForecastDetailsFragment;
import com.belronor.android.boating.ui.fragment.TenDayForecastFragment;
import com.belronor.android.boating.ui.fragment.VideosFragment;
import com.belronor.android.boating.ui.fragment.WebPageFragment;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.WSIAppFragmentActivity;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.fragment.WSIAppMapAuxiliaryFragment;
import com.belronor.android.framework.app.ui.navigation.DestinationEndPoint;
import com.belronor.android.framework.app.ui.navigation.DestinationEndPointBuilder;
import com.belronor.android.framework.app.ui.navigation.DestinationEndPointBuilderFactory;
import com.belronor.android.framework.app.ui.navigation.WSIMapActivityNavigationManager;
import com.belronor.android.intellicast.R;

import java.util.HashSet;
import java.util.Set;

public class BoatingAppMasterActivityNavigationManager extends WSIMapActivityNavigationManager {

    /**
     * Starts with mPrevious set to destination 1. Destination 1 has no case in chooseNext here, so
     * the superclass resolves it.
     */
    public BoatingAppMasterActivityNavigationManager(WSIAppFragmentActivity context) {
        super(context);

        mPrevious = 1;
    }

    /**
     * Builds one endpoint per top-level destination, passing null for leaf endpoints. Each detail
     * endpoint is created first so it can be handed, in a one-element array, to the endpoint of
     * its parent list. Destinations 0 and 9 are handled by chooseNext but are not registered here.
     */
    @Override
    protected Set<DestinationEndPoint> initDestinationEndPoints() {
        Set<DestinationEndPoint> structure = new HashSet<DestinationEndPoint>();

        DestinationEndPointBuilder builder = DestinationEndPointBuilderFactory.createDestinationEndPointBuilder();

        structure.add(createDestinationEndPoint(builder, 1, null));

        structure.add(createDestinationEndPoint(builder, 3, null));
        structure.add(createDestinationEndPoint(builder, 15, null));
        structure.add(createDestinationEndPoint(builder, 14, null));
        structure.add(createDestinationEndPoint(builder, 6, null));
        structure.add(createDestinationEndPoint(builder, 5, null));

        // The child endpoint is built before its parent because the parent needs it at
        // construction time.
        DestinationEndPoint poput10Days = createDestinationEndPoint(builder, 1000, null);

        structure.add(createDestinationEndPoint(builder, 2,
                new DestinationEndPoint[]{poput10Days}));

        DestinationEndPoint alertDetails = createDestinationEndPoint(builder, 1001, null);
        structure.add(createDestinationEndPoint(builder, 4,
                new DestinationEndPoint[] {alertDetails}));

        DestinationEndPoint rssDetails = createDestinationEndPoint(builder, 1002, null);
        structure.add(createDestinationEndPoint(builder, 10,
                new DestinationEndPoint[] {rssDetails}));

        return structure;
    }

    /**
     * Returns the fragment for the destination and may add fragments to ft. It never commits ft;
     * committing is left to the caller. For every case below, a fragment already registered under
     * the tag is reused as is, with no second add. Otherwise a new one is created and added with
     * that tag. Either way f is non-null when a known case breaks.
     */
    @Override
    protected WSIAppFragment chooseNext(int destination, FragmentManager fm, FragmentTransaction ft) {
        // Reset on every call, so only the three detail cases leave a parent set. A stale parent
        // from an earlier navigation cannot leak into a top-level screen.
        mParent = -1;

        WSIAppFragment f = null;

        switch (destination) {
            case 0:
                if (AppConfigInfo.DEBUG) {
                    Log.d(mTag, "chooseNext :: destination [SCREEN_SPLASH]");
                }

                // Remembers the destination shown before the splash. The guard keeps a repeated
                // splash navigation from overwriting that value with 0.
                if (mCurrent != 0) {
                    mPrevious = mCurrent;
                }

                f = (WSIAppFragment) fm.findFragmentByTag("splash_fragment");
                if (f == null) {
                    if (AppConfigInfo.DEBUG) {
                        Log.d(mTag, "chooseNext :: crating fragment [SCREEN_SPLASH]");
                    }

                    final SplashFragment splashFragment = new SplashFragment();
                    // The splash is added to activity_root, not to the content holder that every
                    // other screen here uses.
                    ft.add(R.id.activity_root, splashFragment, "splash_fragment");
                    f = splashFragment;
                }

                break;

            case 2:
                if (AppConfigInfo.DEBUG) {
                    Log.d(mTag, "chooseNext :: destination [SCREEN_10_DAYS]");
                }

                f = (WSIAppFragment) fm.findFragmentByTag("10_day_fragment");
                if (f == null) {
                    if (AppConfigInfo.DEBUG) {
                        Log.d(mTag, "chooseNext :: creating fragment [SCREEN_10_DAYS]");
                    }

                    f = new TenDayForecastFragment();

                    ft.add(R.id.fragment_content_holder, f, "10_day_fragment");
                }

                break;

            case 4:
                if (AppConfigInfo.DEBUG) {
                    Log.d(mTag, "chooseNext :: destination [SCREEN_ALERTS]");
                }

                f = (WSIAppFragment) fm.findFragmentByTag("alerts_list_fragment");
                if (f == null) {
                    if (AppConfigInfo.DEBUG) {
                        Log.d(mTag, "chooseNext :: creating fragment [SCREEN_ALERTS]");
                    }

                    f = new AlertsListFragment();

                    ft.add(R.id.fragment_content_holder, f, "alerts_list_fragment");
                }

                break;

            case 15:
                if (AppConfigInfo.DEBUG) {
                    Log.d(mTag, "chooseNext :: destination [SCREEN_REPORTS]");
                }

                f = (WSIAppFragment) fm.findFragmentByTag("reports_fragment");
                if (f == null) {
                    if (AppConfigInfo.DEBUG) {
                        Log.d(mTag, "chooseNext :: creating fragment [SCREEN_REPORTS]");
                    }

                    f = new ReportsFragment();

                    ft.add(R.id.fragment_content_holder, f, "reports_fragment");
                }

                break;

            case 14:
                if (AppConfigInfo.DEBUG) {
                    Log.d(mTag, "chooseNext :: destination [SCREEN_NOW]");
                }

                f = (WSIAppFragment) fm.findFragmentByTag("now_fragment");
                if (f == null) {
                    if (AppConfigInfo.DEBUG) {
                        Log.d(mTag, "chooseNext :: creating fragment [SCREEN_NOW]");
                    }

                    f = new CurrentConditionScreenFragment();

                    ft.add(R.id.fragment_content_holder, f, "now_fragment");
                }

                break;

            case 3:
                if (AppConfigInfo.DEBUG) {
                    Log.d(mTag, "chooseNext :: destination [SCREEN_HOURLY]");
                }

                f = (WSIAppFragment) fm.findFragmentByTag("hourly_fragment");
                if (f == null) {
                    if (AppConfigInfo.DEBUG) {
                        Log.d(mTag, "chooseNext :: creating fragment [SCREEN_HOURLY]");
                    }

                    f = new HourlyForecastFragment();

                    ft.add(R.id.fragment_content_holder, f, "hourly_fragment");
                }

                break;

            case 6:
                if (AppConfigInfo.DEBUG) {
                    Log.d(mTag, "chooseNext :: destination [SCREEN_HELP]");
                }

                f = (WSIAppFragment) fm.findFragmentByTag("help_fragment");
                if (f == null) {
                    if (AppConfigInfo.DEBUG) {
                        Log.d(mTag, "chooseNext :: creating fragment [SCREEN_HELP]");
                    }

                    f = new BoatingHelpFragment();

                    ft.add(R.id.fragment_content_holder, f, "help_fragment");
                }

                break;

            case 5:
                if (AppConfigInfo.DEBUG) {
                    Log.d(mTag, "chooseNext :: destination [SCREEN_VIDEO]");
                }

                f = (WSIAppFragment) fm.findFragmentByTag("videos_fragment");
                if (f == null) {
                    if (AppConfigInfo.DEBUG) {
                        Log.d(mTag, "chooseNext :: creating fragment [SCREEN_VIDEO]");
                    }

                    f = new VideosFragment();

                    ft.add(R.id.fragment_content_holder, f, "videos_fragment");
                }

                break;

            // Destination 9 is resolved here even though initDestinationEndPoints does not declare
            // it.
            case 9:
                if (AppConfigInfo.DEBUG) {
                    Log.d(mTag, "chooseNext :: destination [SCREEN_WEB_PAGE]");
                }

                f = (WSIAppFragment) fm.findFragmentByTag("web_page_fragment");
                if (f == null) {
                    if (AppConfigInfo.DEBUG) {
                        Log.d(mTag, "chooseNext :: creating fragment [SCREEN_WEB_PAGE]");
                    }

                    f = new WebPageFragment();

                    ft.add(R.id.fragment_content_holder, f, "web_page_fragment");
                }

                break;

            case 1000:
                if (AppConfigInfo.DEBUG) {
                    Log.d(mTag, "chooseNext :: destination [POPUP_10_DAY_DETAILS]");
                }

                f = (WSIAppFragment) fm.findFragmentByTag("10_day_detais_fragment");
                if (f == null) {
                    if (AppConfigInfo.DEBUG) {
                        Log.d(mTag, "chooseNext :: creating fragment [POPUP_10_DAY_DETAILS]");
                    }

                    // A newly created detail fragment needs the list fragment as its target. The
                    // list is taken from the FragmentManager if it is already registered.
                    f = new TenDayForecastDetailsFragment();

                    // attach target fragment
                    WSIAppFragment target = (WSIAppFragment) fm
                            .findFragmentByTag("10_day_fragment");
                    // When the list does not exist yet, a recursive call builds it and adds it to
                    // the same transaction ahead of the detail fragment. That recursive call
                    // resets mParent to -1, which is why mParent is only assigned after this
                    // block.
                    if (target == null) {
                        // if target is null -- create it first

                        target = chooseNext(2, fm, ft);
                    }

                    f.setTargetFragment(target, 0);
                    // Each new detail fragment gets its own empty Bundle with room for one entry,
                    // so later argument writes do not hit a null arguments object.
                    f.setArguments(new Bundle(1));

                    ft.add(R.id.fragment_content_holder, f, "10_day_detais_fragment");
                }

                // Set even when the detail fragment was reused, so the parent is always 2 for
                // destination 1000.
                mParent = 2;

                break;

            case 1001:
                if (AppConfigInfo.DEBUG) {
                    Log.d(mTag, "chooseNext :: destination [SCREEN_ALERT_DETAILS]");
                }

                f = (WSIAppFragment) fm.findFragmentByTag("alert_details_fragment");
                if (f == null) {
                    if (AppConfigInfo.DEBUG) {
                        Log.d(mTag, "chooseNext :: creating fragment [SCREEN_ALERT_DETAILS]");
                    }

                    f = new AlertDetailsFragment();

                    // attach target fragment
                    WSIAppFragment target = (WSIAppFragment) fm
                            .findFragmentByTag("alerts_list_fragment");
                    if (target == null) {
                        // if target is null -- create it first

                        target = chooseNext(4, fm, ft);
                    }

                    // The same pattern as the ten-day details case, with the alerts list (4) as
                    // target, creating it first if needed.
                    f.setTargetFragment(target, 0);
                    f.setArguments(new Bundle(1));

                    ft.add(R.id.fragment_content_holder, f, "alert_details_fragment");
                }

                // Set after any recursive chooseNext(4, ...) call, which would otherwise have
                // reset it to -1.
                mParent = 4;

                break;

            case 10:
                if (AppConfigInfo.DEBUG) {
                    Log.d(mTag, "chooseNext :: destination [SCREEN_RSS]");
                }

                f = (WSIAppFragment) fm.findFragmentByTag("rss_list_fragment");
                if (f == null) {
                    if (AppConfigInfo.DEBUG) {
                        Log.d(mTag, "chooseNext :: creating fragment [SCREEN_RSS]");
                    }

                    f = new RssListFragment();

                    ft.add(R.id.fragment_content_holder, f, "rss_list_fragment");
                }

                break;

            case 1002:
                if (AppConfigInfo.DEBUG) {
                    Log.d(mTag, "chooseNext :: destination [SCREEN_RSS_DETAILS]");
                }

                f = (WSIAppFragment) fm.findFragmentByTag("rss_details_fragment");
                if (f == null) {
                    if (AppConfigInfo.DEBUG) {
                        Log.d(mTag, "chooseNext :: creating fragment [SCREEN_RSS_DETAILS]");
                    }

                    f = new RssDeatailsFragment();

                    // The RSS list (10) becomes the target and is created in the same transaction
                    // if missing. This case has the same ordering constraint on mParent as the
                    // other details.
                    WSIAppFragment target = (WSIAppFragment) fm.findFragmentByTag("rss_list_fragment");
                    if (target == null) {
                        // if target is null -- create it first

                        target = chooseNext(10, fm, ft);
                    }

                    f.setTargetFragment(target, 0);
                    f.setArguments(new Bundle(1));

                    ft.add(R.id.fragment_content_holder, f, "rss_details_fragment");
                }

                mParent = 10;

                break;

            // The warning is logged for every unmatched destination, including ones the superclass
            // then resolves, such as 1.
            default:
                if (AppConfigInfo.DEBUG) {
                    Log.w(mTag, "chooseNext :: unknown destination");
                }
        }

        // Only reached with a null f for destinations that matched no case, because every known
        // case either finds or creates its fragment.
        if (f == null) {
            // check default destinations
            f = super.chooseNext(destination, fm, ft);
        }

        return f;
    }

    /**
     * Only the splash (0) is excluded from navigation animation; a new set is built on each call.
     */
    @Override
    protected Set<Integer> getNavigatorNotAnimatedDestinations() {
        final Set<Integer> destinations = new HashSet<Integer>();

        destinations.add(0);

        return destinations;
    }

    /**
     * After the superclass handles the saved state, the current destination and its parent are
     * reported again through notifyNavigation.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        notifyNavigation(mCurrent, mParent);
    }

    /**
     * The same container that chooseNext uses for every non-splash screen.
     */
    @Override
    protected int getFragmentContentHolderViewId() {
        return R.id.fragment_content_holder;
    }

    @Override
    protected WSIAppMapAuxiliaryFragment createMapAuxiliaryFragment() {
        return new BoatingMapAuxiliaryFragment();
    }

}
