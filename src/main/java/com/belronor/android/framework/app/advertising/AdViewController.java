/*
 * Switches the banner in an ad holder view as the user navigates between destinations, keeping one
 * current provider. Navigation is debounced: each new destination replaces any pending update
 * message, and the update is applied 200 ms later on the handler's thread. There the destination's
 * provider is looked up and swapped in by deactivating the old provider and activating the new
 * one. Activity lifecycle calls reach only the current provider, and onStart and onStop also
 * register and unregister the navigation listener. setAdProviders must be called before any update
 * message is handled or onDestroy runs.
 */
package com.belronor.android.framework.app.advertising;

import static com.belronor.android.framework.app.settings.AppConfigInfo.DEBUG;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.settings.ConfigParameters;

import java.util.Map;

public class AdViewController implements Navigator.OnNavigationListener, Handler.Callback {

    protected static final String TAG = AdViewController.class.getSimpleName();

    /**
     * The constructor calls validateAdConfig, so a subclass override runs before the subclass's
     * own field initializers and constructor body; a field set there must not also have an
     * initializer.
     */
    static abstract class AdProvider {

        protected final String mTag = this.getClass().getSimpleName();

        /**
         * Guards activate and deactivate so that doActivate and doDeactivate each run once per
         * state change; repeated calls do nothing.
         */
        protected boolean mActive;

        protected Advertising mAd;

        protected AdViewController mController;

        public AdProvider(Advertising ad, AdViewController controller)
                throws IllegalAdConfigException {
            if (DEBUG) {
                Log.d(mTag, "AdProvider :: initializing...");
            }

            mAd = ad;
            mController = controller;
            validateAdConfig();
        }

        final void activate() {
            if (DEBUG) {
                Log.d(mTag, "activate :: mActive = " + mActive);
            }

            if (!mActive) {
                doActivate();
                mActive = true;
            }
        }

        /**
         * After the subclass tears down, every view is removed from the holder; this step is
         * skipped once onDestroy has cleared mController.
         */
        final void deactivate() {
            if (DEBUG) {
                Log.d(mTag, "deactivate :: mActive = " + mActive);
            }

            if (mActive) {
                doDeactivate();
                if (mController != null) {
                    mController.getAdHolder().removeAllViews();
                }
                mActive = false;
            }
        }

        public void onStart() {
            if (DEBUG) {
                Log.d(mTag, "onStart");
            }
        }

        /**
         * The base class creates ad views on resume and tears them down on stop, not on pause.
         */
        public void onResume() {
            if (DEBUG) {
                Log.d(mTag, "onResume");
            }

            activate();
        }

        public void onPause() {
            if (DEBUG) {
                Log.d(mTag, "onPause");
            }
        }

        public void onStop() {
            if (DEBUG) {
                Log.d(mTag, "onStop");
            }

            deactivate();
        }

        public void onDestroy() {
            if (DEBUG) {
                Log.d(mTag, "onDestroy");
            }

            mController = null;
        }

        protected void doDeactivate() {
            if (DEBUG) {
                Log.d(mTag, "doDeactivate");
            }
        }

        protected void doActivate() {
            if (DEBUG) {
                Log.d(mTag, "doActivate");
            }
        }

        /**
         * Rejects a null or empty ad ID, as judged by TextUtils.isEmpty, with an unchecked
         * IllegalAdConfigException.
         */
        protected void validateAdConfig() throws IllegalAdConfigException {
            if (DEBUG) {
                Log.d(mTag, "validateAdConfig");
            }

            if (TextUtils.isEmpty(mAd.getId())) {
                if (DEBUG) {
                    Log.d(mTag, "validateAdConfig :: invalid ad config; Ad ID is missing");
                }

                throw new IllegalAdConfigException();
            }
        }

        public Advertising getAd() {
            return mAd;
        }
    }

    /**
     * Placeholder current provider used before the first navigation. It has no ad, so it skips
     * validation, which would dereference the null ad. Because its controller is null,
     * deactivating it leaves the holder untouched.
     */
    private static class MockAdProvider extends AdProvider {

        public MockAdProvider() throws IllegalAdConfigException {
            super(null, null);
        }

        // NO VALIDATION
        @Override
        protected void validateAdConfig() throws IllegalAdConfigException {
        }
    }

    private static final int MSG_UPDATE_AD = 1;

    /**
     * Debounce delay in milliseconds; when navigations come closer together than this, only the
     * last destination is applied.
     */
    private static final long UPDATE_AD_MSG_DELAY = 200L;

    private Activity mActivity;

    private Navigator mNavigator;

    private ViewGroup mAdHolder;

    private SparseArray<AdProvider> mAdProviders;
    private Map<AdProvider, AdProvider> mFallbackAdProviders;
    
    /**
     * Starts at -1 so that the first navigation to any other ID schedules an update.
     */
    private int mLastAdDestination = -1;

    private AdProvider mCurrent;
    
    private final Handler mUiThreadHandler;
    

    /*************************** Constructor ****************************/

    public AdViewController( ViewGroup adHolder, Activity navigationHost, Navigator navigator) {
        mCurrent = new MockAdProvider();

		// Handler(Callback) binds to the looper of the constructing thread, so ad swaps run on the
		// thread that created the controller, which must have a looper.
		mUiThreadHandler = new Handler(this);
		
        mAdHolder = adHolder;
        mActivity = navigationHost;
        mNavigator = navigator;
    }

    public void setAdProviders(SparseArray<AdProvider> adControllers, Map<AdProvider, AdProvider> fallbackAdProviders) {
        mAdProviders = adControllers;
        mFallbackAdProviders = fallbackAdProviders;
    }

    /*************************** Lifecycle ****************************/

    public void onStart() {
        if (DEBUG) {
            Log.d(TAG, "onStart");
        }

        mCurrent.onStart();
        
        mNavigator.registerNavigationListener(this);
    }

    public void onResume() {
        if (DEBUG) {
            Log.d(TAG, "onResume");
        }

        mCurrent.onResume();
    }

    public void onPause() {
        if (DEBUG) {
            Log.d(TAG, "onPause");
        }

        mCurrent.onPause();
    }

    public void onStop() {
        if (DEBUG) {
            Log.d(TAG, "onStop");
        }

        mCurrent.onStop();
        
        mNavigator.unregisterNavigationListener(this);
		// Drops any pending swap so that no provider is activated after stop.
		mUiThreadHandler.removeMessages(MSG_UPDATE_AD);
    }

    public void onDestroy() {
        if (DEBUG) {
            Log.d(TAG, "onDestroy");
        }

        mCurrent.onDestroy();
        
        // mAdProviders must have been set by this point, or this loop throws.
        for (int i = 0; i < mAdProviders.size(); i++) {
            AdProvider adProvider = mAdProviders.get(mAdProviders.keyAt(i));
            adProvider.onDestroy();
        }

        mAdHolder = null;
        mActivity = null;
        mNavigator = null;
    }

    /*************************** OnNavigationListener ****************************/

    @Override
    public void onNavigation(int destination) {
        if (DEBUG) {
            Log.d(TAG, "onNavigation :: destination = " + destination);
        }

        // A repeated navigation to the same destination is ignored, even while the earlier update
        // is still pending.
        if (mLastAdDestination != destination) {
            mLastAdDestination = destination;
            mUiThreadHandler.removeMessages(MSG_UPDATE_AD);
            // arg1 carries the destination. For example, navigating to 2 and then to 3 within 200
            // ms removes the message for 2, so only 3 is applied.
            Message msg = mUiThreadHandler.obtainMessage(MSG_UPDATE_AD, destination, 0);
            mUiThreadHandler.sendMessageDelayed(msg, UPDATE_AD_MSG_DELAY);
        }
    }

    /*************************** Handler.Callback ****************************/

    @Override
    public boolean handleMessage(Message msg) {
        boolean processed = true;

        switch (msg.what) {
            case MSG_UPDATE_AD:
                // A destination with no entry returns null, which updateAdView ignores, so the
                // previous ad stays shown.
                AdProvider next = mAdProviders.get(msg.arg1);
                if (DEBUG && (next != null)) {
                    Log.d(TAG, "handleMessage :: update AD, page=" + msg.arg1);
                }
                updateAdView(next);
                break;

            default:
                if (DEBUG) {
                    Log.d(TAG, "handleMessage :: unknown message [" + msg.what + "]");
                }
                processed = false;
        }

        return processed;
    }

    /*************************** Helpers ****************************/

	ViewGroup getAdHolder() {
		return mAdHolder;
	}
	
	Activity getHostingActivity() {
		return mActivity;
	}
  
    private void updateAdView(AdProvider next) {
        if (DEBUG) {
            Log.d(TAG, "updateAdView :: mCurrent = " + mCurrent + ", next = " + next);
        }

        // The identity check means tabs sharing one provider instance do not restart it.
        // Deactivating first empties the holder before the new provider adds its view.
        if ((next != null) && (next != mCurrent)) {
            mCurrent.deactivate();
            mCurrent = next;
            mCurrent.activate();
        }
    }

    static class AdParams {
        public String adId;
        public int destination;
        public ConfigParameters params;
    }

    /**
     * Unchecked, so provider constructors need not declare it; AdProviderBuilder catches it to
     * skip a misconfigured tab.
     */
    static class IllegalAdConfigException extends RuntimeException {
		private static final long serialVersionUID = 6005744259799202116L;

		public IllegalAdConfigException() {
		}
	}
}
