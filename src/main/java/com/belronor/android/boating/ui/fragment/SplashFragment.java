/*
 * Runs the splash timing on a Handler, measuring a two-second minimum from the moment onStart
 * records mOperationStartTime. Without sponsor settings the exit runnable is posted for the
 * remaining time. With sponsor settings, the controller's callback posts a runnable that fades the
 * sponsor image in at the two-second mark and then posts the exit after the configured display
 * time. onStop cancels the request and any pending posts, so a stopped splash never navigates
 * away, and each onStart schedules everything again.
 */
package com.belronor.android.boating.ui.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.belronor.android.app.ui.ApplicationScreenDetails;
import com.belronor.android.framework.app.location.LocationManager;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.sponsor.WSIAppSponsorImageSettings;
import com.belronor.android.framework.app.ui.IApplicationScreenDetails;
import com.belronor.android.framework.app.ui.fragment.SponsorImageController;
import com.belronor.android.intellicast.R;

/**
 * This class represents the splash screen.
 * If a sponsor image is configured it utilizes {@link SponsorImageController} to download it and shows it
 * for the configured time. Afterwards the user is navigated to the Main Screen, or to the details of the
 * latest alert when the app was opened from an alert notification.
 */
public class SplashFragment extends BoatingAppFragment implements SponsorImageController.SponsorImageCallback {

    private static final long SPLASH_SCREEN_DISPLAY_TIME = 2000;

    private ImageView  mSplashImageView;
    private ImageView  mSponsorImageView;
    private Animation  mFadeIn;
    private Runnable   mStartSponsorImageOperation;
    private Handler    mMessageQueue;
    /**
     * Elapsed-realtime timestamp taken in onStart, from which calculateDelay measures the
     * remaining splash time.
     */
    private long       mOperationStartTime;

	private SponsorImageController  mSponsorImageController;

	// Called to hide splash
	private Runnable mHideSplashOperation = new Runnable(){
		@Override
		public void run() {
		    // The action of the launching intent decides where the exit goes.
		    if("com.belronor.android.intellicast.OPEN_ALERT_NOTIFICATION".equals(getActivity().getIntent().getAction())) {
		    	showDetailsOfLatestAlert();
		    } else {
		    	mComponentsProvider.getNavigator().navigateTo(-2, null);
		    }
		}
	};

	private Runnable mHideSponsorImageOperation = new Runnable(){

		@Override
		public void run() {
			mSponsorImageView.setVisibility(View.GONE);
			if(AppConfigInfo.DEBUG){Log.d(mTag, "hidding sponsor image");}
		}
	};


	@Override
	protected int getScreenId() {
	    return 0;
	}

	@Override
    protected void initializeContent(LayoutInflater inflater, View content) {

	    super.initializeContent(inflater, content);

	    mMessageQueue = new Handler();

		mSponsorImageView = (ImageView)content.findViewById(R.id.splash_sponsor_image);
        mSplashImageView = (ImageView)content.findViewById(R.id.splash_image);

        mFadeIn = AnimationUtils.loadAnimation(mWsiApp, R.anim.fade_in);

    }
    @Override
    public void onStart(){
    	super.onStart();

        layoutForOrientation(getResources().getConfiguration().orientation);

    	if(mSponsorImageController != null)
    		mSponsorImageController.cancel();

    	// A sponsor image still visible from an earlier start, with its delayed hide from onStop
    	// pending, is hidden right away, and the pending hide is dropped.
    	if(mSponsorImageView.getVisibility() != View.GONE){
    		mMessageQueue.removeCallbacks(mHideSponsorImageOperation);
    		mHideSponsorImageOperation.run();
    	}

    	final WSIAppSponsorImageSettings settings =
    			mComponentsProvider.getSettingsManager().getSettings(WSIAppSponsorImageSettings.class);

    	mOperationStartTime = SystemClock.elapsedRealtime();

    	// Without sponsor settings the exit is scheduled for when the two seconds run out.
    	if(!settings.sponsorImageSettingsInitialized()){
    		if(AppConfigInfo.DEBUG){Log.d(mTag, "onAppeared: sponsor image is not configured");}
    		performHideSplashOperation(calculateDelay());
    	} else {

    		// Created here but posted only from onSponsorImageReady, so it runs only when an image
    		// has actually been delivered.
    		mStartSponsorImageOperation = new Runnable() {

				@Override
				public void run() {
					mSponsorImageView.setVisibility(View.VISIBLE);
					mSponsorImageView.startAnimation(mFadeIn);

					// Keep the sponsor image on screen for the configured display time
					int delay = settings.getSponsorImageDisplayTime();
					// The display time counts from when the sponsor image appears, so it adds to
					// the two-second splash rather than overlapping it.
					performHideSplashOperation(delay);

					if(AppConfigInfo.DEBUG){Log.d(mTag, "going to hide sponsor image in " + delay + " ms");}
				}
			};

    		mSponsorImageController = new SponsorImageController(settings);

    		mSponsorImageController.requestSponsorImage(SplashFragment.this);
    	}
    }

    @Override
    public void onStop(){
    	super.onStop();

    	if(mSponsorImageController != null)
    		mSponsorImageController.cancel();

    	// Pending exit and sponsor-start posts are dropped, so a stopped splash never navigates
    	// away.
    	mMessageQueue.removeCallbacks(mHideSplashOperation);
    	mMessageQueue.removeCallbacks(mStartSponsorImageOperation);

    	// hide sponsor image with delay
    	mMessageQueue.postDelayed(mHideSponsorImageOperation, 2000);
    }

	@Override
	public void onSponsorImageReady(Bitmap sponsorImage) {
		if(AppConfigInfo.DEBUG){Log.d(mTag, "onSponsorImageReady bitmap ready = " + sponsorImage);}
		mSponsorImageView.setImageBitmap(sponsorImage);

		// The sponsor image waits until two seconds have passed since onStart. If that time has
		// already passed, it appears at once.
		mMessageQueue.postDelayed(mStartSponsorImageOperation, calculateDelay());
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

        layoutForOrientation(newConfig.orientation);
    }

    private void layoutForOrientation(int orientation) {
        // Sets the same splash drawable whatever the orientation value is.
        mSplashImageView.setImageDrawable(getResources().getDrawable(R.drawable.splash));
    }

    private void showDetailsOfLatestAlert(){
    	//send alert acknowledgement notification
    	mWsiApp.sendAlertAcknowledgementIntent();

        Bundle b = new Bundle(1);
        b.putParcelable("alert_details_alert", mWsiApp.getLastActiveAlert());
        mComponentsProvider.getNavigator().navigateTo(1001, b);

        LocationManager lm = mComponentsProvider.getLocationManager();

        //update current location
        if((!lm.getCurrentLocation().equals(lm.getHomeLocation()))){
        	lm.setStationaryLocationAsCurrent(lm.getHomeLocation());
        }
    }

	private long calculateDelay() {
		// Remaining splash time, equal to 2000 minus the time elapsed since onStart. Example: 500
		// ms after the start this gives 1500. At 2600 ms it gives -600, which Handler.postDelayed
		// treats as zero, so the post runs at once.
		return SPLASH_SCREEN_DISPLAY_TIME - SystemClock.elapsedRealtime() + mOperationStartTime;
	}

	@Override
	public void onSponsorImageNotAvailable() {
		if(AppConfigInfo.DEBUG){Log.d(mTag, "onSponsorImageNotAvailable");}
		performHideSplashOperation(calculateDelay());
	}

	private void performHideSplashOperation(long delay){
		if(AppConfigInfo.DEBUG){Log.d(mTag, "performHideSplashOperation: going to hide splash in " + delay + " ms");}
		mMessageQueue.postDelayed(mHideSplashOperation, delay);
	}

	@Override
	public int getExitAnimation() {
		return R.anim.fade_out;
	}

	@Override
	public int getEnterAnimation() {
		return R.anim.fade_in;
	}

	@Override
	protected int getLayout() {
	    return R.layout.fragment_splash;
	}

	@Override
	public IApplicationScreenDetails getScreenDetails() {
	    if(!ApplicationScreenDetails.SPLASH.isScreenRawNameSet()){
	        ApplicationScreenDetails.SPLASH.setScreenRawName("Splash");
	    }

	    return ApplicationScreenDetails.SPLASH;
	}

	@Override
	protected boolean triggerAnalyticPageView() {
		return false;
	}
}
