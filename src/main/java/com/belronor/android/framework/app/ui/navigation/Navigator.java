/*
 * Dialog manager and navigation contract shared by every activity navigator. Subclasses decide how
 * screens change through navigateTo, popBackStack, isDestinationActive and getCurrentScreenId.
 * This base keeps dialog builders per dialog id and screen id, with the last one per dialog id as
 * a fallback, and tracks shown dialogs in mShownDialogs. Dialogs that can't be shown yet are
 * queued in mDialogsToShow. The activity must call onActivityPaused before its state is saved. It
 * calls onSaveInstanceState and onRestoreInstanceState to carry the queue across recreation, and
 * onActivityStarted to show the queue again. Once destroy has run, the navigator is not used
 * again.
 */
package com.belronor.android.framework.app.ui.navigation;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.SparseArray;

import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.WSIDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Moves an activity between its screens by integer destination and shows the dialogs its screens
 * register. Each activity owns one navigator; the activity forwards its lifecycle here so that
 * dialogs and navigation requested while its state is saved are carried out on the next start.
 */
public abstract class Navigator {

    /**
     * Destination that returns to the screen shown before the current one.
     */
    public static final int DESTINATION_PREVIOUS = -2;

    /**
     * Marks "no destination" and "no screen".
     */
    public static final int DESTINATION_NONE = -1;

    /**
     * Bundle key under which the pending dialog ids survive activity recreation.
     */
    private static final String KEY_DIALOGS_TO_SHOW = "navigator_dialogs_to_show";
    /**
     * The fragment tag of each dialog is this prefix plus its id, so dialog 4 is tagged
     * "wsi_dialog_4".
     */
    private static final String DIALOG_TAG_PREFIX = "wsi_dialog_";

    /**
     * How the user got to a screen; analytics providers report it with the page view.
     */
    public static enum NavigationAction {
        NONE,
        CLICK_ON_CURRENT_VIA_MAP,
        CLICK_ON_DAY_VIA_MAP,
        OPEN_DAY_DETAIL,
        CLICK_ON_DAY_VIA_DAILY,
        CLICK_ON_HELP_ABOUT,
        CLICK_ON_HELP_DETAIL,
        CLICK_ON_HEADLINE
    }

    /**
     * Told of each destination the navigator shows.
     */
    public interface OnNavigationListener {
        void onNavigation(int destination);
    }

    /**
     * A screen that keeps its own back stack (a flipper, a web history) gets the first chance to
     * handle Back before the navigator leaves it.
     */
    public interface InternalBackStackOwner {
        boolean hasInternalBackStack();

        boolean popInternalBackStack(Bundle params);
    }

    /**
     * Each subclass logs under its own simple class name.
     */
    protected final String mTag = getClass().getSimpleName();

    protected final FragmentActivity mActivity;

    /**
     * Copy-on-write lets a listener unregister itself or others inside onNavigation without
     * breaking the loop in notifyNavigation.
     */
    private final List<OnNavigationListener> mNavigationListeners =
            new CopyOnWriteArrayList<OnNavigationListener>();

    /**
     * Dialog id to (screen id to builder). A dialog id may be registered by several screens, each
     * with its own builder.
     */
    private final SparseArray<SparseArray<DialogFragmentBuilder>> mDialogBuilders =
            new SparseArray<SparseArray<DialogFragmentBuilder>>();

    /**
     * The builder registered last for each dialog id, used when the current screen registered
     * none.
     */
    private final SparseArray<DialogFragmentBuilder> mLastDialogBuilders =
            new SparseArray<DialogFragmentBuilder>();

    /**
     * Dialog id to the fragment currently shown. An entry is added before show() and removed on
     * dismiss, and showDialog relies on it to refuse duplicates.
     */
    private final SparseArray<WSIDialogFragment> mShownDialogs = new SparseArray<WSIDialogFragment>();

    /**
     * Dialogs asked for while the activity state was saved, or taken down before it was saved;
     * they are shown on the next start.
     */
    private final ArrayList<Integer> mDialogsToShow = new ArrayList<Integer>();

    /**
     * Navigators are built with their activity and keep it as mActivity.
     */
    public Navigator(FragmentActivity activity) {
        mActivity = activity;
    }

    public void navigateTo(int destination) {
        navigateTo(destination, null);
    }

    /**
     * Shows the screen of the destination; params reach the screen's fragment as arguments.
     */
    public abstract void navigateTo(int destination, Bundle params);

    /**
     * Goes one step back.
     *
     * @return false when there is nothing to go back to, so the activity handles Back itself
     */
    public abstract boolean popBackStack();

    /**
     * @return true if the destination is the one on screen, or the parent of the one on screen
     */
    public abstract boolean isDestinationActive(int destination);

    /**
     * @return id of the screen on display, used to choose among the dialog builders registered
     *         under one dialog id; DESTINATION_NONE if the navigator does not know it
     */
    protected abstract int getCurrentScreenId();

    protected FragmentManager getFragmentManager() {
        return mActivity.getSupportFragmentManager();
    }

    /*************************** navigation listeners ****************************/

    public void registerNavigationListener(OnNavigationListener listener) {
        // Null and duplicate registrations are ignored, so each listener is told once per
        // navigation.
        if (listener != null && !mNavigationListeners.contains(listener)) {
            mNavigationListeners.add(listener);
        }
    }

    public void unregisterNavigationListener(OnNavigationListener listener) {
        mNavigationListeners.remove(listener);
    }

    protected void notifyNavigation(int destination) {
        if (AppConfigInfo.DEBUG) {
            Log.d(mTag, "notifyNavigation :: destination = " + destination);
        }

        // Listeners are called in registration order on the caller's thread.
        for (OnNavigationListener listener : mNavigationListeners) {
            listener.onNavigation(destination);
        }
    }

    /*************************** dialogs ****************************/

    /**
     * Registers the builder of dialog dialogId for screen screenId, replacing the one registered
     * before for the same pair.
     */
    public void addDialogBuilder(DialogFragmentBuilder builder, int dialogId, int screenId) {
        // The inner table for a dialog id is created on first use.
        SparseArray<DialogFragmentBuilder> screenBuilders = mDialogBuilders.get(dialogId);
        if (screenBuilders == null) {
            screenBuilders = new SparseArray<DialogFragmentBuilder>();
            mDialogBuilders.put(dialogId, screenBuilders);
        }
        screenBuilders.put(screenId, builder);
        // The fallback is overwritten by every registration. For example, if screen 2 registers
        // dialog 7 after screen 5 did, then screen 9 (which has none) gets screen 2's builder.
        mLastDialogBuilders.put(dialogId, builder);
    }

    /**
     * @return the builder registered for the dialog and screen, or null
     */
    public DialogFragmentBuilder getBuilder(int dialogId, int screenId) {
        final SparseArray<DialogFragmentBuilder> screenBuilders = mDialogBuilders.get(dialogId);
        // Gives null when the dialog id is unknown or this screen did not register it. It has no
        // fallback; showDialog adds that.
        return screenBuilders == null ? null : screenBuilders.get(screenId);
    }

    /**
     * @return the dialog shown under the id, or null if it is not shown
     */
    public WSIDialogFragment getDialog(int dialogId) {
        return mShownDialogs.get(dialogId);
    }

    /**
     * Builds the dialog from the current screen's builder (or the one registered last under the
     * id) and shows it. A dialog already shown stays as it is; one asked for while the activity
     * state is saved is shown on the next start.
     */
    public void showDialog(int dialogId) {
        // Guarded by id, so calling showDialog twice never stacks two copies of one dialog.
        if (mShownDialogs.get(dialogId) != null) {
            if (AppConfigInfo.DEBUG) {
                Log.d(mTag, "showDialog :: dialog " + dialogId + " is already shown");
            }
            return;
        }

        // The current screen's own builder is preferred, and the builder registered last under the
        // id is used only if that screen has none.
        DialogFragmentBuilder builder = getBuilder(dialogId, getCurrentScreenId());
        if (builder == null) {
            builder = mLastDialogBuilders.get(dialogId);
        }
        if (builder == null) {
            Log.w(mTag, "showDialog :: no builder for dialog " + dialogId);
            return;
        }

        final FragmentManager fm = getFragmentManager();
        // A fragment transaction now would fail or be lost, so the id is queued once and shown by
        // onActivityStarted.
        if (fm.isStateSaved() || fm.isDestroyed()) {
            if (!mDialogsToShow.contains(dialogId)) {
                mDialogsToShow.add(dialogId);
            }
            return;
        }

        // A new fragment is built on every show. It is recorded before show(), so a re-entrant
        // showDialog for the same id returns early.
        final WSIDialogFragment dialog = builder.build();
        mShownDialogs.put(dialogId, dialog);
        dialog.show(fm, DIALOG_TAG_PREFIX + dialogId);
    }

    /**
     * Takes the dialog down and releases it; nothing happens if it is not shown.
     */
    public void dismissDialog(int dialogId) {
        // A queued request is cancelled too, so a dialog dismissed while the state is saved does
        // not come back on the next start.
        mDialogsToShow.remove(Integer.valueOf(dialogId));

        final WSIDialogFragment dialog = mShownDialogs.get(dialogId);
        if (dialog != null) {
            mShownDialogs.remove(dialogId);
            // Allowing state loss lets this run after the state is saved, for example from
            // onActivityPaused, without an exception.
            dialog.dismissAllowingStateLoss();
            dialog.release();
        }
    }

    /*************************** activity lifecycle ****************************/

    /**
     * Shows the dialogs that were put off while the activity state was saved.
     */
    public void onActivityStarted() {
        if (mDialogsToShow.isEmpty()) {
            return;
        }
        // The queue is copied and cleared first, because showDialog may put ids back (if the state
        // is still saved), and changing the list while iterating it would throw.
        final List<Integer> dialogs = new ArrayList<Integer>(mDialogsToShow);
        mDialogsToShow.clear();
        for (Integer dialogId : dialogs) {
            showDialog(dialogId);
        }
    }

    public void onActivityStopped() {
        // nothing to do: dialogs stay with the stopped activity
    }

    /**
     * Called before the activity state is saved. The dialogs are built by their builders and
     * can't be restored by the fragment manager, so they are taken down here and shown again on
     * the next start.
     */
    public void onActivityPaused() {
        // Runs backwards because dismissDialog removes the entry at i, which would shift the later
        // indices in a forward loop.
        for (int i = mShownDialogs.size() - 1; i >= 0; i--) {
            final int dialogId = mShownDialogs.keyAt(i);
            dismissDialog(dialogId);
            // The id is queued after dismissDialog, because dismissDialog would remove it from the
            // queue. For example, shown dialog 3 is taken down here, saved as [3], and rebuilt by
            // showDialog(3) on the next start.
            mDialogsToShow.add(dialogId);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // A copy is stored, so later changes to the queue don't reach the saved bundle.
        outState.putIntegerArrayList(KEY_DIALOGS_TO_SHOW, new ArrayList<Integer>(mDialogsToShow));
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Merged with ids already queued, without duplicates. A restored queue adds to one built
        // since creation and does not replace it.
        final ArrayList<Integer> dialogs = savedInstanceState.getIntegerArrayList(KEY_DIALOGS_TO_SHOW);
        if (dialogs != null) {
            for (Integer dialogId : dialogs) {
                if (!mDialogsToShow.contains(dialogId)) {
                    mDialogsToShow.add(dialogId);
                }
            }
        }
    }

    /**
     * Releases the dialogs, builders and listeners; the navigator is not used after this.
     */
    public void destroy() {
        // The fragments are only released here, not dismissed; removing them from the screen is
        // left to the activity's teardown.
        for (int i = mShownDialogs.size() - 1; i >= 0; i--) {
            mShownDialogs.valueAt(i).release();
        }
        mShownDialogs.clear();
        mDialogsToShow.clear();
        mDialogBuilders.clear();
        mLastDialogBuilders.clear();
        // After destroy no builders remain, so any later showDialog only logs a warning.
        mNavigationListeners.clear();
    }
}
