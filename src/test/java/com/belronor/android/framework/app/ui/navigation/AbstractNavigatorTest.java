/*
 * Drives a small AbstractNavigator subclass inside a Robolectric activity whose only view is a
 * FrameLayout container. The navigator has three top-level screens and one child, 1000, whose
 * parent is 2. Each test calls navigateTo and then executePendingTransactions, because fragment
 * transactions are committed asynchronously and would not have run otherwise. The checks then
 * inspect fragments by tag through the FragmentManager, the navigator's active destinations and
 * the listener's record of announced destinations. The tests cover reusing detached fragments,
 * child-over-parent display and Back, the previous destination, arguments, unknown ids, deferred
 * navigation while state is saved, and save and restore.
 */
package com.belronor.android.framework.app.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A navigator places the fragment of each destination, takes the one left off (keeping it for the
 * next visit), shows a child over its parent and goes back from it, and returns to the previous
 * top-level screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AbstractNavigatorTest {

    /**
     * The view id given to the host container, and the one every fragment is added to.
     */
    private static final int CONTAINER_ID = 0x0b0a0001;

    /**
     * Screens 1, 2 and 3; 1000 is the child of 2 (the details of its list).
     */
    static class ScreensNavigator extends AbstractNavigator {

        /**
         * Passing the activity is all the navigator needs here; the fragment manager used by the
         * tests is that activity's support manager.
         */
        ScreensNavigator(FragmentActivity activity) {
            super(activity);
        }

        @Override
        protected Set<DestinationEndPoint> initDestinationEndPoints() {
            final Set<DestinationEndPoint> structure = new HashSet<DestinationEndPoint>();
            final DestinationEndPointBuilder builder = DestinationEndPointBuilderFactory.createDestinationEndPointBuilder();
            structure.add(createDestinationEndPoint(builder, 1, null));
            structure.add(createDestinationEndPoint(builder, 3, null));
            final DestinationEndPoint details = createDestinationEndPoint(builder, 1000, null);
            structure.add(createDestinationEndPoint(builder, 2, new DestinationEndPoint[] {details}));
            return structure;
        }

        @Override
        protected Fragment chooseNext(int destination, FragmentManager fm, FragmentTransaction ft) {
            switch (destination) {
                case 1:
                case 2:
                case 3:
                    return findOrAdd("screen_" + destination, fm, ft);
                case 1000:
                    // An existing details fragment is reused as is, so its target stays the list
                    // it was first created with.
                    Fragment details = fm.findFragmentByTag("details");
                    if (details == null) {
                        Fragment list = fm.findFragmentByTag("screen_2");
                        if (list == null) {
                            // The recursion adds screen_2 in the same transaction when the details
                            // are reached without visiting 2 first, so the parent exists before
                            // the child is linked to it.
                            list = chooseNext(2, fm, ft);
                        }
                        details = new ScreenFragment();
                        // The target fragment links the details to their list; the tests check
                        // this link with getTargetFragment.
                        details.setTargetFragment(list, 0);
                        ft.add(CONTAINER_ID, details, "details");
                    }
                    return details;
                default:
                    return null;
            }
        }

        /**
         * Looking up by tag first is what lets a screen that was left and detached come back as
         * the same instance instead of a new one.
         */
        private static Fragment findOrAdd(String tag, FragmentManager fm, FragmentTransaction ft) {
            Fragment f = fm.findFragmentByTag(tag);
            if (f == null) {
                f = new ScreenFragment();
                ft.add(CONTAINER_ID, f, tag);
            }
            return f;
        }
    }

    /**
     * Public and static with a no-argument constructor, so the FragmentManager can recreate it.
     * Its internal back stack is just a counter that tests set by hand.
     */
    public static class ScreenFragment extends Fragment implements Navigator.InternalBackStackOwner {

        int internalBackSteps;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // An empty FrameLayout gives the fragment a non-null view, which the first test uses
            // to check that it sits in the container.
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public boolean hasInternalBackStack() {
            return internalBackSteps > 0;
        }

        @Override
        public boolean popInternalBackStack(Bundle params) {
            internalBackSteps--;
            return true;
        }
    }

    public static class HostActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The container gets its id before setContentView, so transactions adding to
            // CONTAINER_ID can find it as soon as the activity is set up.
            final FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER_ID);
            setContentView(container);
        }
    }

    private ActivityController<HostActivity> mController;
    private FragmentManager mFragmentManager;
    private ScreensNavigator mNavigator;
    private final List<Integer> mNotified = new ArrayList<Integer>();

    @Before
    public void setUp() {
        // setup runs the activity through create, start and resume, so transactions can be
        // committed straight away.
        mController = Robolectric.buildActivity(HostActivity.class).setup();
        mFragmentManager = mController.get().getSupportFragmentManager();
        mNavigator = new ScreensNavigator(mController.get());
        // Every announced destination is appended in order, so tests can check both the last one
        // and the count.
        mNavigator.registerNavigationListener(new Navigator.OnNavigationListener() {
            @Override
            public void onNavigation(int destination) {
                mNotified.add(destination);
            }
        });
    }

    /**
     * Executing pending transactions right after navigating makes the fragment changes visible to
     * the assertions that follow.
     */
    private void navigateTo(int destination, Bundle params) {
        mNavigator.navigateTo(destination, params);
        mFragmentManager.executePendingTransactions();
    }

    private Fragment fragment(String tag) {
        return mFragmentManager.findFragmentByTag(tag);
    }

    private static boolean isShown(Fragment fragment) {
        // A fragment counts as shown only when it exists, is added and is not detached; a screen
        // that was left stays added but detached.
        return fragment != null && fragment.isAdded() && !fragment.isDetached();
    }

    @Test
    public void destinationsFragmentIsPlacedUnderItsTagAndAnnounced() {
        navigateTo(1, null);

        final Fragment screen = fragment("screen_1");
        assertTrue(isShown(screen));
        assertSame(mController.get().findViewById(CONTAINER_ID), screen.getView().getParent());
        assertTrue(mNavigator.isDestinationActive(1));
        assertFalse(mNavigator.isDestinationActive(3));
        assertEquals(1, mNotified.get(0).intValue());
    }

    @Test
    public void screenLeftIsTakenOffAndTheSameInstanceComesBack() {
        navigateTo(1, null);
        final Fragment first = fragment("screen_1");

        navigateTo(3, null);
        // The screen left is detached, not removed, which is why the next check can get back the
        // same instance.
        assertTrue(first.isDetached());
        assertTrue(isShown(fragment("screen_3")));

        navigateTo(1, null);
        assertSame(first, fragment("screen_1"));
        assertTrue(isShown(first));
        assertTrue(fragment("screen_3").isDetached());
    }

    @Test
    public void childIsShownOverItsParentAndBackReturnsToTheParent() {
        navigateTo(1, null);
        // Going from 1 straight to the child also puts up its parent screen_2, created through
        // chooseNext's recursion.
        navigateTo(1000, null);

        final Fragment list = fragment("screen_2");
        final Fragment details = fragment("details");
        assertTrue(isShown(list));
        assertTrue(isShown(details));
        assertSame(list, details.getTargetFragment());
        assertTrue(fragment("screen_1").isDetached());
        assertTrue(mNavigator.isDestinationActive(1000));
        assertTrue(mNavigator.isDestinationActive(2));
        // listeners hear of the parent, the tab owning the details
        assertEquals(2, mNotified.get(mNotified.size() - 1).intValue());

        // This pop takes the child down, and the navigator returns true because it handled Back
        // itself.
        assertTrue(mNavigator.popBackStack());
        mFragmentManager.executePendingTransactions();
        assertTrue(details.isDetached());
        assertTrue(isShown(list));
        assertFalse(mNavigator.isDestinationActive(1000));
        assertTrue(mNavigator.isDestinationActive(2));

        // a top-level screen has nothing to go back to: the activity handles Back
        assertFalse(mNavigator.popBackStack());
    }

    @Test
    public void leavingAChildForAnotherScreenTakesOffTheParentToo() {
        // Starting at the child with nothing shown creates both the details and screen_2; leaving
        // for 3 must detach both.
        navigateTo(1000, null);
        navigateTo(3, null);

        assertTrue(fragment("details").isDetached());
        assertTrue(fragment("screen_2").isDetached());
        assertTrue(isShown(fragment("screen_3")));
    }

    @Test
    public void previousDestinationIsTheTopLevelScreenLeftLast() {
        navigateTo(1, null);
        navigateTo(3, null);
        navigateTo(Navigator.DESTINATION_PREVIOUS, null);
        assertTrue(mNavigator.isDestinationActive(1));

        // a child is never the previous screen
        navigateTo(1000, null);
        navigateTo(3, null);
        navigateTo(Navigator.DESTINATION_PREVIOUS, null);
        assertTrue(mNavigator.isDestinationActive(1));
        assertTrue(isShown(fragment("screen_1")));
    }

    @Test
    public void paramsReachTheScreenAsArgumentsAgainOnEachVisit() {
        final Bundle params = new Bundle();
        params.putString("url", "first");
        // The arguments set on the first visit must be replaced, not kept, when the same child is
        // visited again with new params.
        navigateTo(1000, params);
        assertEquals("first", fragment("details").getArguments().getString("url"));

        final Bundle again = new Bundle();
        again.putString("url", "second");
        navigateTo(1000, again);
        assertEquals("second", fragment("details").getArguments().getString("url"));
        assertTrue(isShown(fragment("details")));
    }

    @Test
    public void unknownDestinationChangesNothing() {
        navigateTo(1, null);
        // 77 is not in the structure and chooseNext returns null for it; the old screen stays, and
        // no second announcement is made.
        navigateTo(77, null);

        assertTrue(mNavigator.isDestinationActive(1));
        assertTrue(isShown(fragment("screen_1")));
        assertEquals(1, mNotified.size());
    }

    @Test
    public void screensOwnBackStackIsPoppedFirst() {
        navigateTo(1000, null);
        ((ScreenFragment) fragment("details")).internalBackSteps = 1;

        assertTrue(mNavigator.popBackStack());
        assertTrue(mNavigator.isDestinationActive(1000));

        assertTrue(mNavigator.popBackStack());
        assertFalse(mNavigator.isDestinationActive(1000));
    }

    @Test
    public void navigationAskedForWhileTheStateIsSavedIsDoneOnTheNextStart() {
        navigateTo(1, null);
        // After saveInstanceState, fragment transactions may no longer be committed, so the
        // navigation below has to wait.
        mController.pause().saveInstanceState(new Bundle()).stop();

        // The transaction is not executed here; the checks show that nothing was applied while the
        // activity was stopped.
        mNavigator.navigateTo(3, null);
        assertFalse(mNavigator.isDestinationActive(3));
        assertNull(fragment("screen_3"));

        mController.start();
        // The test calls the navigator's start hook itself after restarting the activity; that
        // hook is what runs the held navigation.
        mNavigator.onActivityStarted();
        mFragmentManager.executePendingTransactions();
        assertTrue(mNavigator.isDestinationActive(3));
        assertNotNull(fragment("screen_3"));
        assertTrue(fragment("screen_1").isDetached());
    }

    @Test
    public void stateSavedAndRestoredKeepsTheDestinations() {
        navigateTo(1, null);
        navigateTo(1000, null);
        final Bundle state = new Bundle();
        mNavigator.onSaveInstanceState(state);

        // A second navigator over the same activity shares its FragmentManager, so after restoring
        // it finds the existing details fragment and can take it down on Back.
        final ScreensNavigator restored = new ScreensNavigator(mController.get());
        restored.onRestoreInstanceState(state);

        assertTrue(restored.isDestinationActive(1000));
        assertTrue(restored.isDestinationActive(2));
        assertTrue(restored.popBackStack());
        mFragmentManager.executePendingTransactions();
        assertTrue(fragment("details").isDetached());
    }
}
