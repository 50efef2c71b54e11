package com.belronor.android.framework.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.belronor.android.framework.map.settings.MapConfigInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Instances of this class manage {@link LoadDataTask}, thus providing their save restoration
 * after activity re-creation.
 */
public class WSIAsyncTasksManager {
    
    /**
     * Keyed by the delegate's associated key, so a task started before activity re-creation can be
     * found again by a new delegate that returns the same key. A plain HashMap is used, so it is
     * only accessed from the UI thread.
     */
    private static final Map<String, LoadDataTask> LOAD_DATA_TASKS =
            new HashMap<String, WSIAsyncTasksManager.LoadDataTask>();
    
    private WSIAsyncTasksManager() {
    }
    
    public static void addTask(final WSIAsyncTaskDelegate asyncTaskDelegate,
            final LoadDataTask task) {
        // A second task added under the same key replaces the first in the map.
        LOAD_DATA_TASKS.put(asyncTaskDelegate.getAssociatedAsyncTaskKey(), task);
    }
    
    public static LoadDataTask getTask(final WSIAsyncTaskDelegate asyncTaskDelegate) {
        // Returns null when no task is registered under the key, or once the task has delivered
        // its result and removed itself.
        return LOAD_DATA_TASKS.get(asyncTaskDelegate.getAssociatedAsyncTaskKey());
    }
    
    /** Loads data asynchronously. */
    public static class LoadDataTask extends AsyncTask<Void, Void, Void> {
        
        private WSIAsyncTaskDelegate mDelegate;
        private WSIAsyncTaskDelegate mRestoredDelegate;
        private Throwable mSavedError;
        private Object mSavedLoadedData;
        
        /**
         * When false, the result is held back until a restored delegate is set, so a destroyed
         * activity gets no callbacks.
         */
        private boolean mNotifyLoadFinished = true;
        
        public LoadDataTask(final WSIAsyncTaskDelegate managedWSIAsyncTaskDelegate) {
            mDelegate = managedWSIAsyncTaskDelegate;
        }

        /** {@inheritDoc} */
        @Override
        protected void onPreExecute() {
            mDelegate.onPreLoad();
        }

        /** {@inheritDoc} */
        @Override
        protected Void doInBackground(final Void... params) {
            try {
                mDelegate.loadData();
            } catch (Throwable thr) {
                if (MapConfigInfo.DEBUG) {
                    Log.e(LoadDataTask.class.getSimpleName(), "doInBackground :: load failed", thr);
                }
                mSavedError = thr;
            }
            return null;
        }
        
        /** {@inheritDoc} */
        @Override
        protected void onPostExecute(final Void param) {
            if (mNotifyLoadFinished) {
                notifyOnDataLoaded(mDelegate, mDelegate, mSavedError);
                LOAD_DATA_TASKS.remove(mDelegate.getAssociatedAsyncTaskKey());
            } else {
                // Notifies the restored delegate but reads the data from the original one, which
                // is the delegate that did the loading.
                if (mRestoredDelegate != null) {
                    notifyOnDataLoaded(mRestoredDelegate, mDelegate, mSavedError);
                    LOAD_DATA_TASKS.remove(mDelegate.getAssociatedAsyncTaskKey());
                } else {
                    // No receiver is present yet; the data is kept so setRestoredDelegate can
                    // deliver it later.
                    mSavedLoadedData = mDelegate.getLoadedData();
                }
            }
        }
        
        public void setRestoredDelegate(final WSIAsyncTaskDelegate restoredDelegate) {
            mRestoredDelegate = restoredDelegate;
            // If the task already finished, the saved result is delivered at once; otherwise
            // onPostExecute will deliver it to this delegate.
            if (Status.FINISHED == getStatus()) {
                // Removed by the restored delegate's key, which must equal the original one for
                // the entry to be cleared.
                LOAD_DATA_TASKS.remove(mRestoredDelegate.getAssociatedAsyncTaskKey());
                if (mSavedError == null) {
                    mRestoredDelegate.onObtainLoadedData(mSavedLoadedData);
                    mRestoredDelegate.onLoadSucceed();
                } else {
                    mRestoredDelegate.onLoadFailed();
                }
            }
        }
        
        public void setNotifyDataLoaded(final boolean notifyDataLoaded) {
            mNotifyLoadFinished = notifyDataLoaded;
        }
        
        /**
         * On success, loaded data is passed in before onLoadSucceed is called, so the receiver
         * already holds it when notified.
         */
        private static void notifyOnDataLoaded(final WSIAsyncTaskDelegate delegateToNotify,
                final WSIAsyncTaskDelegate delegateWithLoadedData,
                final Throwable errorHolder) {
            if (errorHolder == null) {
                delegateToNotify.onObtainLoadedData(delegateWithLoadedData.getLoadedData());
                delegateToNotify.onLoadSucceed();
            } else {
                delegateToNotify.onLoadFailed();
            }
        }
    }
    
    /**
     * Interface which should be implemented by all delegates, intending to perform data load in
     * background, thus offloading UI thread.
     */
    public interface WSIAsyncTaskDelegate {
        
        /**
         * Notification that loading operation is about to be started.
         */
        void onPreLoad();
        
        /**
         * Tells data manager to assemble it's internal data objects, received on previous steps, into
         * <b>single</b> object which could be retrieved using {@link #getLoadedData()}.
         * 
         * @throws Throwable if load operation failed
         */
        void loadData() throws Throwable;
        
        /**
         * @return assembled data after load operation is performed, or <code>null</code> if
         *         load operation fails.
         */
        Object getLoadedData();

        /** 
         * Obtains loaded data object to this data manager.
         * @param loadedData object
         */
        void onObtainLoadedData(final Object loadedData);

        /**
         * Notification that loading operation is failed.
         */
        void onLoadFailed();
        
        /**
         * Notification that loading operation is performed successfully.
         */
        void onLoadSucceed();

        /*
         * Associated key will further be used to associated running AsyncTask with the delegate.
         * This feature needs to make AysncTasks survive actiivty recreation.  
         */
        String getAssociatedAsyncTaskKey();
    }
    
}
