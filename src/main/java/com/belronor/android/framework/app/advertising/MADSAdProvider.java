/*
 * Shows a rotating MADS banner inside the controller's ad holder. Activation adds the vertical
 * LinearLayout built in validateAdConfig to the holder and posts an immediate update message. The
 * handler callback runs updateAdView. That method requests an ad on a worker thread, then on the
 * UI thread shows an image or text ad, wires its click action and posts the next update one minute
 * later. Pausing only sets a flag, so queued messages are swallowed without a request.
 * Deactivation removes pending messages, cancels the running task and clears the views.
 */
package com.belronor.android.framework.app.advertising;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mads.sdk.AdRequest;
import com.mads.sdk.AdResponse;
import com.mads.sdk.ClickBehaviour;
import com.mads.sdk.MadsAdManager;
import com.belronor.android.framework.app.R;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.map.settings.ConfigParameters;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.UnitsConvertor;

public class MADSAdProvider extends AdViewController.AdProvider implements Handler.Callback {
	
	/** Ad id holds the publisher id and the secret in PUBLISHER_ID/SECRET format */
	private static final String PUBLISHER_SECRET_SEPARATOR = "/";
	/**
	 * Converted to pixels once, at class load; it is the fixed height given to the container in
	 * doActivate.
	 */
	public static final int MADS_AD_BANNER_HEIGHT = UnitsConvertor.convertDipToPx(50);
	private static final String PARAM_TEST_MODE = "TestMode";
	/**
	 * Milliseconds between a finished update and the next request; used by the no-argument
	 * scheduleAdUpdate.
	 */
	private static final int DEFAULT_MADS_AD_UPDATE_PERIOD = 60000; // 1min
    /**
     * Zero delay, so the first update runs as soon as the UI thread's queue reaches the message.
     */
    private static final int MILLIS_NOW = 0; 
	
	/** protected for subclass providers */
	protected Activity mActivity;
	/**
	 * Holds the current ad content. It is created in validateAdConfig, emptied by clearAdView and
	 * set to null in onDestroy.
	 */
	protected LinearLayout mAdView;
    /**
     * Kept so that clearAdView can recycle the bitmap once the ad is replaced or removed.
     */
    protected Bitmap mLastAdImage;
    /**
     * Non-null while a request is in flight; updateAdView uses it to refuse overlapping requests.
     */
    protected AsyncTask<AdRequest, Void, MADSResposeWrapper> mUpdateTask; 
    
    /**
     * The only message code this handler posts and removes.
     */
    private static final int MESSAGE_MADS_UPDATE_AD = 1;
    private String mPublisherId;
	private String mSecret;
	private Handler mUiThreadHandler;
	/**
	 * While true, handleMessage consumes update messages without requesting or rescheduling, so
	 * the update cycle stops until a new message is posted.
	 */
	private boolean mSkipAdUpdates;
    private MadsAdManager mMAM = new MadsAdManager();
    
    public MADSAdProvider(Advertising ad, AdViewController controller) throws AdViewController.IllegalAdConfigException {
		super(ad, controller);
        // Handler(this) binds to the constructing thread's looper, so handleMessage and thus
        // updateAdView run on that thread.
        mUiThreadHandler = new Handler(this);
	}
    
    @Override
    public void onResume() {
    	mSkipAdUpdates = false;
    	super.onResume();
    }

    @Override
	public void onPause() {
    	// Only sets the flag; pending messages stay queued and are swallowed when they arrive.
    	mSkipAdUpdates = true;
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdView = null;
	}

    @Override
    protected void doActivate() {
    	super.doActivate();
        mActivity = mController.getHostingActivity();
        // Full width with the fixed banner height; mAdView must already exist from
        // validateAdConfig.
        mController.getAdHolder().addView(mAdView, LayoutParams.FILL_PARENT, MADS_AD_BANNER_HEIGHT);
        scheduleAdUpdate(MILLIS_NOW);
    }
    
    @Override
    protected void doDeactivate() {
    	super.doDeactivate();
        // Cancelling the task before clearing keeps its onPostExecute from running and refilling
        // the cleared view.
        stopAdUpdates();
        clearAdView();
    	mActivity = null;
    }
    
    @Override
    protected void validateAdConfig() throws AdViewController.IllegalAdConfigException {
    	super.validateAdConfig();
    	
    	// For example "pub1/abc" gives publisher "pub1" and secret "abc"; any text after a second
    	// slash is ignored.
    	final String[] params = mAd.getId().split(PUBLISHER_SECRET_SEPARATOR);
    	mPublisherId = params[0];
    	mSecret = params[1];
		mAdView = new LinearLayout(mController.getHostingActivity());
		mAdView.setOrientation(LinearLayout.VERTICAL);
    }

    /** Callback called by the {@link #mUiThreadHandler} */
	@Override
	public boolean handleMessage(Message msg) {
		// The message is consumed either way, and returning true marks it handled.
		if (mSkipAdUpdates) {
    		if (AppConfigInfo.DEBUG) Log.d(mTag, "handleMessage :: skipping ad update");
    	} else {
    		updateAdView();
    	}
        return true;
	}
	
	/** stops ad updates and cancels requesting ad if it is in progress */
    private void stopAdUpdates() {
    	cancelAdUpdates();
    	if (mUpdateTask != null) {
    		mUpdateTask.cancel(true);
    		mUpdateTask = null;
    	}
    }
	
	/** Asynchronously requests ad from the MADS server and updates the UI with the data retrieved */
    protected void updateAdView() {
    	// At most one request runs at a time; a message that arrives during a request is dropped,
    	// and the next one is scheduled only when the request finishes.
    	if (mUpdateTask != null) {
    		if (AppConfigInfo.DEBUG) Log.d(mTag, "MADS Ad update already in progress, skipping update");
    	} else {
            if (AppConfigInfo.DEBUG) Log.d(mTag, "going to update MADS Ad");
    		
	        final ConfigParameters adParams = mAd.getAdParams();
	        boolean isTestMode = false;
	        if (adParams != null) {
	        	// Without ad params the request stays "live".
	        	isTestMode = ParserUtils.booleanValue(adParams.get(PARAM_TEST_MODE));
	        }
	        
	        final AdRequest adRequest = new AdRequest();
            adRequest.setType(isTestMode ? "test" : "live");
            adRequest.setPublisherId(mPublisherId);
            adRequest.setSecret(mSecret);
            
            mUpdateTask = new AsyncTask<AdRequest, Void, MADSResposeWrapper>(){
                
            	/** Runs in a worker thread. Only one task runs at a time since
            	 * {@link #mMAM} is used here.
            	 */
            	@Override
                protected MADSResposeWrapper doInBackground(AdRequest... params) {
            		MADSResposeWrapper result = null;
                	// Runs on the worker thread and passes mActivity, which is set in doActivate,
                	// to the manager.
                	AdResponse response = mMAM.requestAd(params[0], mActivity);
                	// Error and no-ad results leave result null, which onPostExecute logs before
                	// rescheduling.
                	if (response.getResult() != "ERROR" &&  response.getResult() != "MADSNOAD") {
	                    try {
	                    	result = new MADSResposeWrapper();
	                    	result.mRespose = response;
	                        // Image ads fetch their bitmap here so that the UI thread only has to
	                        // set it; pixel ads only fire the tracking request.
	                        if (response.getImageAd() != null) {
	                            result.mImageAd = mMAM.requestImage(response.getImageAd().getUrl(), 0);
	                        } else if (response.getTransparentPixelAd() != null) {
	                            mMAM.requestTransparentPixelForTracking(response.getTransparentPixelAd().getPixelUrl(), 0);
	                        }
	                    } catch (Exception ie) {
	                    	if (AppConfigInfo.DEBUG) Log.w(mTag, "error while retrieving MADS Ad", ie);
	                    }
                	}
                    return result;
                }
                
            	@Override
            	protected void onPostExecute(MADSResposeWrapper result) {
            		// The previous ad is removed and its bitmap recycled even when the provider is
            		// no longer active.
            		clearAdView(); 
                    // When inactive, nothing is drawn and no further update is scheduled.
                    if (mActive) {
                    	ClickBehaviour clickAction = null;
	                    if (result != null) {
	                        if (result.mRespose.getImageAd() != null) {
	                            if (AppConfigInfo.DEBUG) Log.d(mTag, "MADS returned ImageAd");
	                            clickAction = result.mRespose.getImageAd().getClickBehaviour();
	                            ImageView imageAdView = new ImageView(mActivity);
	                            // Stored so that the next clearAdView recycles it.
	                            mLastAdImage = result.mImageAd;
	                            imageAdView.setImageBitmap(mLastAdImage);
	                            imageAdView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	                            mAdView.addView(imageAdView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	                        } else if (result.mRespose.getTextAd() != null) {
	                        	if (AppConfigInfo.DEBUG) Log.d(mTag, "MADS returned TextAd");
	                        	clickAction = result.mRespose.getTextAd().getClickBehaviour();
	                            TextView textView =  new TextView(mActivity);
	                            textView.setText(result.mRespose.getTextAd().getText());
	                            textView.setGravity(Gravity.CENTER);
	                            textView.setTextColor(Color.BLACK);
	                            mAdView.addView(textView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	                        } else if (result.mRespose.getTransparentPixelAd() != null) {
                                if (AppConfigInfo.DEBUG) Log.d(mTag, "MADS returned TransparentPixelAd");
	                        } 
	                        // Only image and text ads set a click action; otherwise the old
	                        // listener is removed, so a click never opens a previous ad's target.
	                        if (clickAction != null) {
	                        	final ClickBehaviour clickBehaviour = clickAction;
                                mAdView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										executeClickBehaviour(clickBehaviour);
									}
								});
	                        } else {
		                        mAdView.setOnClickListener(null);
	                        }
	                    } else {
	                    	if (AppConfigInfo.DEBUG) Log.d(mTag, "MADS returned null Ad");
	                    }
	                    // Reset before scheduling so that the next message starts a new request;
	                    // the next update follows after the default period.
	                    mUpdateTask = null;
	                    scheduleAdUpdate();
	                }
                }
                
            };
            mUpdateTask.execute(new AdRequest[] {adRequest});
    	}
    }
    
    /**
     * "httpclick" opens the url with ACTION_VIEW and "click2call" opens the dialer with protocol
     * plus url. If no activity handles the intent, a toast is shown and the error is logged in
     * debug builds.
     */
    protected void executeClickBehaviour(ClickBehaviour clickBehaviour) {
        final String clickType = clickBehaviour.getType();
        final Intent adAction = new Intent();
        if (clickType.equals("httpclick")) {
			adAction.setAction(Intent.ACTION_VIEW);
            adAction.setData(Uri.parse(clickBehaviour.getUrl()));
        } else if (clickType.equals("click2call")) {
            adAction.setAction(Intent.ACTION_DIAL);
            adAction.setData(Uri.parse(clickBehaviour.getProtocolWithUrl()));
        }
		try {
	        mActivity.startActivity(adAction);
		} catch (ActivityNotFoundException expt) {
			Toast.makeText(mActivity, R.string.ads_unable_to_open_ad, Toast.LENGTH_LONG).show();
			if (AppConfigInfo.DEBUG) Log.d(mTag, "unable to execute click behaviour intent = " + adAction, expt);
		}
    }
    
    /**
     * Called before each new ad and on deactivation; a null container after onDestroy is
     * tolerated.
     */
    protected void clearAdView() {
    	if (mAdView != null) {
    		mAdView.removeAllViews();
    	}
        if (mLastAdImage != null) {
            mLastAdImage.recycle();
            mLastAdImage = null;
        }
    }
    
	protected void scheduleAdUpdate() {
		scheduleAdUpdate(DEFAULT_MADS_AD_UPDATE_PERIOD);
	}

    protected void scheduleAdUpdate(int millis) {
    	// Keeps at most one update pending, so repeated scheduling never stacks requests.
    	if (!mUiThreadHandler.hasMessages(MESSAGE_MADS_UPDATE_AD)) {
        	mUiThreadHandler.sendEmptyMessageDelayed(MESSAGE_MADS_UPDATE_AD, millis); 
    	}
    }

    private void cancelAdUpdates() {
    	mUiThreadHandler.removeMessages(MESSAGE_MADS_UPDATE_AD);
    }

    /**
     * Carries the response and the downloaded bitmap from doInBackground to onPostExecute.
     */
    private static class MADSResposeWrapper {
    	public AdResponse mRespose;
    	public Bitmap mImageAd;
    }
}
