/*
 * Fetches routes on a background task and ties result delivery to the host's lifecycle, using a
 * static map that holds one task per vendor id and is shared by every provider instance.
 * getRoutesAsynchronous cancels any earlier task for the same vendor, starts a new one, registers
 * it in the map and sets the in-progress flag. The notify methods forward a result or error to the
 * delegate and clear that flag. Start and stop callbacks attach this provider to the vendor's task
 * or detach it, and the flag is kept in the saved Bundle so a recreated provider can collect a
 * finished task's result or reattach to a running one.
 */
package com.belronor.android.framework.routes;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.belronor.android.framework.utils.ServerConnectivityUtils;

import java.util.List;

class InrixRoutesProviderImpl implements InrixRoutesProvider {

    /**
     * Bundle key, prefixed with the class's simple name so it stays apart from other keys the host
     * saves.
     */
    private static final String PARAM_TASK_IN_PROGRESS = InrixRoutesProviderImpl.class.getSimpleName() + "_task_in_progress";
    /**
     * True from starting a task until a notify method runs; restored in onCreate so a recreated
     * provider knows it should look for a task.
     */
    private boolean mTaskInProgress;
    /**
     * Each guard is set by its own process method and cleared by the other, so onStart followed by
     * onResume runs the start logic once, and onPause followed by onStop runs the stop logic once.
     */
    private boolean mStartProcessed = false;
    private boolean mStopProcessed = false;

    private InrixRoutesProviderDelegate mRoutesDelegate;
    private InrixRoutesSettings mInrixRoutesSettings;

    private Context mContext;

    InrixRoutesProviderImpl(Context context, String vendorId) {
        mContext = context;
        mInrixRoutesSettings = new InrixRoutesSettingsImpl(mContext);

        // A null or empty vendorId leaves the vendor id the settings already hold.
        if (!TextUtils.isEmpty(vendorId)) {
            mInrixRoutesSettings.setVendorId(vendorId);
        }
    }

    @Override
    public void getRoutesAsynchronous(InrixRoutesRequestOptions options) {
        // Without network it fails at once through the delegate, if one is set, and starts no
        // task; the in-progress flag is left as it was.
        if (!ServerConnectivityUtils.isNetworkAvailable(mContext)) {
            if (null != mRoutesDelegate) {
                mRoutesDelegate.onInrixRoutesObtainFailed(InrixRoutesAPIError.NO_NETWORK_CONNECTION_AVAILABLE);
            }
            return;

        }

        // The vendor id is the map key, so providers with the same vendor share a single tracked
        // task.
        final String vendorId = mInrixRoutesSettings.getInrixConfiguration().getVendorId();
        //if there is task for this vendorId that means that previous task is in process now
        //we have to cancel it before
        if (InrixRoutesAPIAsyncTasksHolder.ACTIVE_OBTAIN_ROUTES_TASKS.containsKey(vendorId)) {
            final InrixRoutesAPIAsyncTasksHolder.ObtainRoutesTask previousTask =
                InrixRoutesAPIAsyncTasksHolder.ACTIVE_OBTAIN_ROUTES_TASKS.get(vendorId);
            // The old task's provider reference is cleared before cancel(true), which may
            // interrupt it if it is running.
            previousTask.setRoutesProvider(null);
            previousTask.cancel(true);
        }

        final InrixRoutesAPIAsyncTasksHolder.ObtainRoutesTask newTask
            = new InrixRoutesAPIAsyncTasksHolder.ObtainRoutesTask(this, vendorId, options.build());
        newTask.execute(mInrixRoutesSettings);
        mTaskInProgress = true;
        // Replaces any earlier entry for this vendor, so the map always points at the newest task.
        InrixRoutesAPIAsyncTasksHolder.ACTIVE_OBTAIN_ROUTES_TASKS.put(vendorId, newTask);

    }

    @Override
    public void setDelegate(InrixRoutesProviderDelegate delegate) {
        mRoutesDelegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            mTaskInProgress = savedInstanceState.getBoolean(PARAM_TASK_IN_PROGRESS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putBoolean(PARAM_TASK_IN_PROGRESS, mTaskInProgress);
        }
    }

    @Override
    public void onResume() {
        processProviderStartIfNecessary();
    }

    @Override
    public void onStart() {
        processProviderStartIfNecessary();
    }

    @Override
    public void onPause() {
        processProviderStopIfNecessary();
    }

    @Override
    public void onStop() {
        processProviderStopIfNecessary();
    }

    @Override
    public void onDestroy() {
        // Only the delegate is dropped; the task entry stays in the map for a later provider.
        setDelegate(null);
    }

    /**
     * The flag is cleared even when no delegate is set, and in that case the routes are simply
     * dropped.
     */
    void notifyInrixRoutesDataObtained(List<InrixRoute> routes) {
        if (null != mRoutesDelegate) {
            mRoutesDelegate.onInrixRoutesObtained(routes);
        }
        mTaskInProgress = false;
    }

    void notifyInrixRoutesObtainFailed(InrixRoutesAPIError error) {
        if (null != mRoutesDelegate) {
            mRoutesDelegate.onInrixRoutesObtainFailed(error);
        }
        mTaskInProgress = false;
    }

    private void processProviderStartIfNecessary() {
        if (mStartProcessed) return;
        mStopProcessed = false;
        final String vendorId = mInrixRoutesSettings.getInrixConfiguration().getVendorId();
        //if there is task for this vendor let's check that it is already finished,
        //if it is finished we must deliver notification: success or failure
        //otherwise we should set this provider to task to deliver notification
        if (InrixRoutesAPIAsyncTasksHolder.ACTIVE_OBTAIN_ROUTES_TASKS.containsKey(vendorId)) {
            final InrixRoutesAPIAsyncTasksHolder.ObtainRoutesTask task =
                InrixRoutesAPIAsyncTasksHolder.ACTIVE_OBTAIN_ROUTES_TASKS.get(vendorId);

            // When no task is in progress for this provider, for instance after its result was
            // already delivered, the entry is left untouched.
            if(mTaskInProgress) {
                if(AsyncTask.Status.FINISHED == task.getStatus() && !task.isCancelled()) {
                    // The entry is removed before delivery, so a finished task's result is handed
                    // out at most once. A running task stays in the map, so that a provider that
                    // replaces this one (the activity recreated) finds it too.
                    InrixRoutesAPIAsyncTasksHolder.ACTIVE_OBTAIN_ROUTES_TASKS.remove(vendorId);
                    final InrixRoutesAPIError savedError = task.getSavedError();
                    // A null saved error counts as success, and the saved routes are passed on as
                    // they are.
                    if (null == savedError) {
                        final List<InrixRoute> savedRoutes = task.getSavedRoutes();
                        notifyInrixRoutesDataObtained(savedRoutes);
                    } else {
                        notifyInrixRoutesObtainFailed(savedError);
                    }
                } else {
                    // A task that is still pending or running, or one that finished through
                    // cancellation, gets this provider attached instead.
                    task.setRoutesProvider(this);
                }
            }
        }
        mStartProcessed = true;
    }

    private void processProviderStopIfNecessary() {
        if (mStopProcessed) return;
        mStartProcessed = false;
        final String vendorId = mInrixRoutesSettings.getInrixConfiguration().getVendorId();

        if (InrixRoutesAPIAsyncTasksHolder.ACTIVE_OBTAIN_ROUTES_TASKS.containsKey(vendorId)) {
            final InrixRoutesAPIAsyncTasksHolder.ObtainRoutesTask task =
                InrixRoutesAPIAsyncTasksHolder.ACTIVE_OBTAIN_ROUTES_TASKS.get(vendorId);
            // The entry stays in the map, so a later start can still collect the task's saved
            // result.
            task.setRoutesProvider(null);
        }
        mStopProcessed = true;

    }
}
