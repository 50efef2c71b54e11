/*
 * Moves between destinations with one FragmentTransaction per move. The screen being left and its
 * parent are detached unless they stay, the chosen fragment and its parent are attached, and each
 * group of steps gets its own animation. Current, parent and previous destinations, plus a
 * destination-to-tag map, let fragments be found again by tag and are saved and restored with the
 * activity's state. A move requested while the FragmentManager has saved its state is parked and
 * replayed in onActivityStarted.
 */
package com.belronor.android.framework.app.ui.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;

import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.Animatable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Navigator that shows one fragment per destination. Subclasses choose (find or create and add)
 * the fragment of a destination in chooseNext; this class takes the screen that is left off
 * (detaching its fragment, which keeps the instance for the next visit), puts the chosen one on,
 * animates the change and remembers the current, previous and parent destinations.
 *
 * The structure given by initDestinationEndPoints tells which destinations are top-level screens
 * and which are children reachable only through a parent (details of a list). A child is shown
 * over its parent, which stays attached; Back from a child returns to the parent.
 */
public abstract class AbstractNavigator extends Navigator {

    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in
     * onRestoreInstanceState. The destination-to-tag map is stored as two parallel arrays.
     */
    private static final String KEY_CURRENT = "navigator_current_destination";
    private static final String KEY_PREVIOUS = "navigator_previous_destination";
    private static final String KEY_PARENT = "navigator_parent_destination";
    private static final String KEY_TAGGED_DESTINATIONS = "navigator_tagged_destinations";
    private static final String KEY_DESTINATION_TAGS = "navigator_destination_tags";
    private static final String KEY_PENDING_DESTINATION = "navigator_pending_destination";
    private static final String KEY_PENDING_PARAMS = "navigator_pending_params";

    /**
     * Destination on screen. A navigator starts at 0, the first screen its activity shows (the
     * main activity's splash), so that the "previous" destination set by a subclass survives the
     * first navigation.
     */
    protected int mCurrent = 0;

    /**
     * The top-level destination left last, where DESTINATION_PREVIOUS leads.
     */
    protected int mPrevious = DESTINATION_NONE;

    /**
     * Parent of the current destination, or DESTINATION_NONE for a top-level one. chooseNext may
     * set it; when it leaves it unset the structure gives it.
     */
    protected int mParent = DESTINATION_NONE;

    /**
     * Tags of the fragments shown so far, by destination.
     */
    private final SparseArray<String> mDestinationTags = new SparseArray<String>();

    /**
     * Built lazily by getDestinationEndPoints, then kept, and never null once read.
     */
    private Set<DestinationEndPoint> mDestinationEndPoints;

    /**
     * A navigation deferred while state is saved, with DESTINATION_NONE meaning nothing is
     * waiting. A newer request overwrites an older one.
     */
    private int mPendingDestination = DESTINATION_NONE;
    private Bundle mPendingParams;

    public AbstractNavigator(FragmentActivity activity) {
        super(activity);
    }

    /**
     * @return the top-level end points of this navigator; children are reached through them
     */
    protected abstract Set<DestinationEndPoint> initDestinationEndPoints();

    /**
     * Finds the fragment of the destination, or creates it and adds it to ft (which is committed
     * by the caller).
     *
     * @return the fragment, or null for a destination this navigator does not know
     */
    protected abstract Fragment chooseNext(int destination, FragmentManager fm, FragmentTransaction ft);

    /**
     * @return destinations shown without animation
     */
    protected Set<Integer> getNavigatorNotAnimatedDestinations() {
        // By default every destination animates whenever a screen is already shown.
        return Collections.emptySet();
    }

    /**
     * @return tag of the destination's fragment, or null if no fragment was shown for it yet
     */
    protected String getDestinationTag(int destination) {
        return mDestinationTags.get(destination);
    }

    protected final DestinationEndPoint createDestinationEndPoint(DestinationEndPointBuilder builder,
                                                                  int destination,
                                                                  DestinationEndPoint[] children) {
        return builder.setDestination(destination).setChildren(children).build();
    }

    @Override
    protected int getCurrentScreenId() {
        return mCurrent;
    }

    @Override
    public boolean isDestinationActive(int destination) {
        // Active means on screen: the current destination or, while a child is shown, its parent.
        // Example: with child 12 shown over parent 2, both 12 and 2 are active.
        return destination != DESTINATION_NONE && (destination == mCurrent || destination == mParent);
    }

    /**
     * Listeners hear of the parent while a child is shown, so a tab bar keeps the tab that owns
     * the child selected.
     */
    protected void notifyNavigation(int current, int parent) {
        // Example: current 12 with parent 2 notifies 2, and current 5 with no parent notifies 5.
        notifyNavigation(parent != DESTINATION_NONE ? parent : current);
    }

    @Override
    public void navigateTo(int destination, Bundle params) {
        if (AppConfigInfo.DEBUG) {
            Log.d(mTag, "navigateTo :: destination = " + destination + ", current = " + mCurrent);
        }

        // DESTINATION_PREVIOUS resolves to the last top-level destination left. If there is none,
        // nothing happens.
        if (destination == DESTINATION_PREVIOUS) {
            destination = mPrevious;
            if (destination == DESTINATION_NONE) {
                Log.w(mTag, "navigateTo :: there is no previous destination");
                return;
            }
        }

        final FragmentManager fm = getFragmentManager();
        // Committing after the state is saved throws IllegalStateException, so the request is
        // stored instead.
        if (fm.isStateSaved() || fm.isDestroyed()) {
            // Fragment transactions can't be committed now; the navigation is done on next start.
            mPendingDestination = destination;
            mPendingParams = params;
            return;
        }

        // Both lookups go by remembered tag, so a destination never shown before yields null.
        final Fragment currentFragment = findDestinationFragment(mCurrent);
        final Fragment currentParentFragment = findDestinationFragment(mParent);
        // Navigating to the screen already shown: without params only listeners are told again,
        // and with params the screen is detached and reattached below.
        final boolean sameDestination = (destination == mCurrent) && isShown(currentFragment);

        if (sameDestination && params == null) {
            notifyNavigation(mCurrent, mParent);
            return;
        }

        // There is no animation for the very first screen, when nothing is shown yet, or for
        // destinations the subclass lists.
        final boolean animated = isShown(currentFragment)
                && !getNavigatorNotAnimatedDestinations().contains(destination);

        final FragmentTransaction ft = fm.beginTransaction();
        final Fragment known = findDestinationFragment(destination);
        if (animated) {
            // setCustomAnimations applies to operations added after it, so this enter animation
            // covers whatever chooseNext adds to ft. A null known fragment gets the default
            // slide-in from the right.
            ft.setCustomAnimations(getEnterAnimation(known, true), 0);
        }

        final int oldCurrent = mCurrent;
        final int oldParent = mParent;
        // Cleared so that a value set by chooseNext can be told apart from the old one. It is
        // restored if chooseNext fails.
        mParent = DESTINATION_NONE;

        final Fragment next = chooseNext(destination, fm, ft);
        if (next == null) {
            // For an unknown destination, mParent is restored and ft is abandoned without commit,
            // so nothing chooseNext put into it is applied and the current screen stays.
            Log.w(mTag, "navigateTo :: no fragment for destination " + destination);
            mParent = oldParent;
            return;
        }

        if (mParent == DESTINATION_NONE) {
            // If chooseNext left the parent unset, it comes from the structure, and for a
            // top-level destination it stays DESTINATION_NONE.
            mParent = getStructureParent(destination);
        }
        // A target fragment stands for the parent only when there is a parent destination.
        // Otherwise the parent is looked up by its tag, which gives null for DESTINATION_NONE.
        Fragment parentFragment = next.getTargetFragment();
        if (parentFragment == null || mParent == DESTINATION_NONE) {
            parentFragment = findDestinationFragment(mParent);
        }

        if (params != null) {
            // Params are merged into the existing arguments: keys from an earlier visit that
            // params do not name survive, and keys they do name are overwritten.
            final Bundle arguments = next.getArguments();
            if (arguments == null) {
                // A copy, so later puts into the caller's bundle do not change the fragment's
                // arguments.
                next.setArguments(new Bundle(params));
            } else {
                arguments.putAll(params);
            }
        }

        // take down the screens left: the current one and its parent, unless they stay
        if (animated) {
            // The exit animation is set before the detaches so it applies to them, with no enter
            // animation.
            ft.setCustomAnimations(0, getExitAnimation(currentFragment, true));
        }
        // The current screen stays when it is chosen again or becomes the new parent, as when
        // moving from a parent into its child.
        if (currentFragment != null && currentFragment != next && currentFragment != parentFragment) {
            detach(ft, currentFragment);
        }
        if (currentParentFragment != null && currentParentFragment != next
                && currentParentFragment != parentFragment) {
            detach(ft, currentParentFragment);
        }

        // put the chosen screen (and its parent under it) on
        if (animated) {
            ft.setCustomAnimations(getEnterAnimation(next, true), 0);
        }
        // A child's parent is put back under it when it was detached, as when jumping straight
        // into a child from another top-level screen.
        if (parentFragment != null && parentFragment.isDetached()) {
            ft.attach(parentFragment);
        }
        if (sameDestination) {
            // reattached, the screen restarts and reads its new arguments
            ft.detach(next);
            ft.attach(next);
        } else if (next.isDetached()) {
            ft.attach(next);
        }
        // commit is asynchronous, so the fragment changes happen after navigateTo returns, while
        // the fields below are updated at once.
        ft.commit();

        // Only top-level destinations become previous. Example: going from 2 to child 12 sets
        // mPrevious to 2, and going from 12 to 5 leaves it at 2 because 12 is a child.
        if (destination != oldCurrent && isTopLevelDestination(oldCurrent)) {
            mPrevious = oldCurrent;
        }
        mCurrent = destination;
        // A fragment without a tag is not remembered and cannot be found by destination later.
        rememberTag(destination, next);
        rememberTag(mParent, parentFragment);

        notifyNavigation(mCurrent, mParent);
    }

    /**
     * Back goes first to the current screen's own back stack, then from a child to its parent.
     */
    @Override
    public boolean popBackStack() {
        // Back tries the screen's own steps first, then child to parent. Returning false leaves
        // Back to the caller.
        final Fragment currentFragment = findDestinationFragment(mCurrent);
        if (currentFragment instanceof InternalBackStackOwner) {
            final InternalBackStackOwner owner = (InternalBackStackOwner) currentFragment;
            if (owner.hasInternalBackStack() && owner.popInternalBackStack(null)) {
                return true;
            }
        }

        // At a top-level screen there is nowhere left to go within this navigator.
        if (mParent == DESTINATION_NONE) {
            return false;
        }

        final FragmentManager fm = getFragmentManager();
        // Unlike navigateTo, Back is not deferred when state is saved; it just reports false.
        if (fm.isStateSaved() || fm.isDestroyed()) {
            return false;
        }

        final Fragment parentFragment = findDestinationFragment(mParent);
        final FragmentTransaction ft = fm.beginTransaction();
        // Uses reverse slides (forward = false) unless the parent is listed as not animated.
        if (!getNavigatorNotAnimatedDestinations().contains(mParent)) {
            ft.setCustomAnimations(getEnterAnimation(parentFragment, false),
                    getExitAnimation(currentFragment, false));
        }
        if (currentFragment != null) {
            detach(ft, currentFragment);
        }
        if (parentFragment != null && parentFragment.isDetached()) {
            ft.attach(parentFragment);
        }
        ft.commit();

        // Climbs one level: the parent becomes current and its own structure parent becomes the
        // new parent. mPrevious is left unchanged.
        mCurrent = mParent;
        mParent = getStructureParent(mCurrent);

        notifyNavigation(mCurrent, mParent);
        return true;
    }

    @Override
    public void onActivityStarted() {
        super.onActivityStarted();

        // The pending state is cleared before navigating, so navigateTo can park a new request if
        // state is saved again.
        if (mPendingDestination != DESTINATION_NONE) {
            final int destination = mPendingDestination;
            final Bundle params = mPendingParams;
            mPendingDestination = DESTINATION_NONE;
            mPendingParams = null;
            navigateTo(destination, params);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_CURRENT, mCurrent);
        outState.putInt(KEY_PREVIOUS, mPrevious);
        outState.putInt(KEY_PARENT, mParent);

        // The SparseArray is flattened into key and tag arrays of equal length, with index i of
        // one matching index i of the other.
        final int[] destinations = new int[mDestinationTags.size()];
        final String[] tags = new String[mDestinationTags.size()];
        for (int i = 0; i < destinations.length; i++) {
            destinations[i] = mDestinationTags.keyAt(i);
            tags[i] = mDestinationTags.valueAt(i);
        }
        outState.putIntArray(KEY_TAGGED_DESTINATIONS, destinations);
        outState.putStringArray(KEY_DESTINATION_TAGS, tags);

        outState.putInt(KEY_PENDING_DESTINATION, mPendingDestination);
        // A null pending bundle is stored as null and read back as null.
        outState.putBundle(KEY_PENDING_PARAMS, mPendingParams);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A missing key keeps the field's current value.
        mCurrent = savedInstanceState.getInt(KEY_CURRENT, mCurrent);
        mPrevious = savedInstanceState.getInt(KEY_PREVIOUS, mPrevious);
        mParent = savedInstanceState.getInt(KEY_PARENT, mParent);

        final int[] destinations = savedInstanceState.getIntArray(KEY_TAGGED_DESTINATIONS);
        final String[] tags = savedInstanceState.getStringArray(KEY_DESTINATION_TAGS);
        if (destinations != null && tags != null) {
            // Pairs entries up to the length of the shorter array and adds them to whatever tags
            // the map already holds.
            for (int i = 0; i < destinations.length && i < tags.length; i++) {
                mDestinationTags.put(destinations[i], tags[i]);
            }
        }

        // Unlike the fields above, a missing pending destination falls back to DESTINATION_NONE
        // rather than the current value.
        mPendingDestination = savedInstanceState.getInt(KEY_PENDING_DESTINATION, DESTINATION_NONE);
        mPendingParams = savedInstanceState.getBundle(KEY_PENDING_PARAMS);
    }

    /**
     * @return the parent of the destination in the structure, or DESTINATION_NONE
     */
    protected final int getStructureParent(int destination) {
        // Checks each top-level end point in turn, and the first whose findParentOf matches
        // decides the result.
        for (DestinationEndPoint endPoint : getDestinationEndPoints()) {
            final DestinationEndPoint parent = endPoint.findParentOf(destination);
            if (parent != null) {
                return parent.getDestination();
            }
        }
        return DESTINATION_NONE;
    }

    /**
     * @return true for a destination the structure holds at its top level
     */
    protected final boolean isTopLevelDestination(int destination) {
        // Only the end points themselves count, so destinations nested among their children are
        // never top level.
        for (DestinationEndPoint endPoint : getDestinationEndPoints()) {
            if (endPoint.getDestination() == destination) {
                return true;
            }
        }
        return false;
    }

    private Set<DestinationEndPoint> getDestinationEndPoints() {
        if (mDestinationEndPoints == null) {
            final Set<DestinationEndPoint> endPoints = initDestinationEndPoints();
            // A null from the subclass becomes an empty set, so structure lookups then find no
            // parents and no top-level destinations.
            mDestinationEndPoints = endPoints == null ? new HashSet<DestinationEndPoint>() : endPoints;
        }
        return mDestinationEndPoints;
    }

    private Fragment findDestinationFragment(int destination) {
        if (destination == DESTINATION_NONE) {
            return null;
        }
        final String tag = getDestinationTag(destination);
        // Null when no tag is remembered or the FragmentManager no longer has a fragment with that
        // tag.
        return tag == null ? null : getFragmentManager().findFragmentByTag(tag);
    }

    private void rememberTag(int destination, Fragment fragment) {
        if (destination != DESTINATION_NONE && fragment != null && fragment.getTag() != null) {
            mDestinationTags.put(destination, fragment.getTag());
        }
    }

    private static boolean isShown(Fragment fragment) {
        // Shown means added and attached, so a detached fragment kept for a later visit is not
        // shown.
        return fragment != null && fragment.isAdded() && !fragment.isDetached();
    }

    private static void detach(FragmentTransaction ft, Fragment fragment) {
        if (!fragment.isDetached()) {
            ft.detach(fragment);
        }
    }

    private static int getEnterAnimation(Fragment fragment, boolean forward) {
        if (fragment instanceof Animatable) {
            final int animation = ((Animatable) fragment).getEnterAnimation();
            // -1 means the screen has no animation of its own, so the direction default applies:
            // forward enters from the right and backward from the left.
            if (animation != -1) {
                return animation;
            }
        }
        return forward ? R.anim.slide_in_from_right : R.anim.slide_in_from_left;
    }

    private static int getExitAnimation(Fragment fragment, boolean forward) {
        if (fragment instanceof Animatable) {
            final int animation = ((Animatable) fragment).getExitAnimation();
            if (animation != -1) {
                return animation;
            }
        }
        // The exit defaults mirror the enter ones: forward leaves to the left and backward to the
        // right.
        return forward ? R.anim.slide_out_to_left : R.anim.slide_out_to_right;
    }
}
