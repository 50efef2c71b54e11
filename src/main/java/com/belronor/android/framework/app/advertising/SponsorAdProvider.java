/*
 * Shows one sponsor image whose url is the ad id. Activation adds a fixed-height ImageView to the
 * ad holder and starts a background download that makes up to eight attempts in a row. If every
 * attempt fails, a retry message is posted one minute later, and handleMessage then starts a fresh
 * download. Deactivation removes pending retries, cancels the running download and recycles the
 * current bitmap.
 */
package com.belronor.android.framework.app.advertising;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.exception.BitmapCorruptedException;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.framework.utils.UnitsConvertor;

public class SponsorAdProvider extends AdViewController.AdProvider implements Handler.Callback {

	/**
	 * Milliseconds to wait before a new download after every attempt in one task has failed.
	 */
	private static final int DOWNLOAD_RETRY_PERIOD = 60000;
	private static final int MSG_RETRY_DOWNLOAD = 221;
	private static final int SPONSOR_BANNER_HEIGHT = UnitsConvertor.convertDipToPx(50);
	private static final int SPONSOR_BANNER_BACKGROUND = android.R.color.background_dark;

	protected Bitmap mImage;
    protected ImageView mImageAdView;
    protected String mImgUrl;
    protected Handler mUiThreadHandler;
	private AsyncTask<Void, Void, Bitmap> mUpdateTask;
    
	public SponsorAdProvider(Advertising ad, AdViewController controller) throws AdViewController.IllegalAdConfigException {
		super(ad, controller);
		// Bound to the constructing thread's looper, so retries and downloadAdImage start on that
		// thread.
		mUiThreadHandler = new Handler(this);
	}
	
	@Override
	protected void doActivate() {
		super.doActivate();
        mImageAdView = new ImageView(mController.getHostingActivity());
		// The dark background fills the area beside the image, because FIT_CENTER keeps the
		// image's aspect ratio.
		mController.getAdHolder().setBackgroundResource(SPONSOR_BANNER_BACKGROUND);
        final FrameLayout.LayoutParams layoutParams =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, SPONSOR_BANNER_HEIGHT);
		mController.getAdHolder().addView(mImageAdView, layoutParams);
        mImageAdView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        downloadAdImage();
	}
	
	@Override
	protected void doDeactivate() {
		super.doDeactivate();
		// handleMessage does not check mActive, so removing pending retries is what stops
		// downloads after deactivation.
		mUiThreadHandler.removeMessages(MSG_RETRY_DOWNLOAD);
		if (mUpdateTask != null) {
			// After cancellation onPostExecute does not run, so no bitmap is set on the discarded
			// view.
			mUpdateTask.cancel(true);
		}
        mImageAdView = null;
        if (mImage != null) {
        	mImage.recycle();
        }
	}
	
	@Override
	protected void validateAdConfig() throws AdViewController.IllegalAdConfigException {
		super.validateAdConfig();
		// The whole ad id is used as the image url.
		mImgUrl = mAd.getId();
	}
	
	/** UI thread callback */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
	        case MSG_RETRY_DOWNLOAD: {
	    		downloadAdImage();
	    		return true;
	        } 
        }
        // Returning false leaves unknown messages to the Handler's own handleMessage.
        if (AppConfigInfo.DEBUG) Log.d(mTag, "handleMessage :: unknown message [" + msg.what + "]");
        return false;
    }
    
    /** asynchronously downloads advertisement image */
    private void downloadAdImage() {
    	// Each call replaces mUpdateTask, so doDeactivate can cancel only the most recent
    	// download.
    	mUpdateTask = new AsyncTask<Void, Void, Bitmap>(){

			@Override
			protected Bitmap doInBackground(Void... params) {
                  Bitmap bm = null;
                  int attempt = 0;
                  // The loop ends by returning the bitmap, or null once canRetryDownloading
                  // refuses another attempt.
                  while(true) {
	                  try {
	                	  bm = ServerConnectivityUtils.loadBitmap(mImgUrl);
	                      return bm;
	                  } catch(BitmapCorruptedException bce) {
	                      if(canRetryDownloading(++attempt, "The sponsor bitmap image was corrupted", bce)) {
	                          continue;
		                  } 
	                  } catch(ConnectionException ce) {
	                      if(canRetryDownloading(++attempt, "Failed to connect to the server", ce)) {
	                          continue;
				          } 
	                  } catch(OutOfMemoryError oome) {
	                      // Asks for a garbage collection before the next attempt, to free memory
	                      // for decoding.
	                      System.gc();
	                      if(canRetryDownloading(++attempt, "Memory limit has reached: " + oome.getMessage(), oome)) {
	                          continue;
				          } 
	                  }
	                  return null;
                  }                    
              }

             private boolean canRetryDownloading(final int attempt, final String errorMes, final Throwable t) {
                  // The counter is increased before this check, so failures 1 to 7 retry and the
                  // 8th gives up: eight loads in all, with no pause between them.
                  if(attempt <= 7) {
                      Log.d(mTag, errorMes + ". Retrying...");
                      return true;
	               }
                  if(AppConfigInfo.DEBUG) Log.e(mTag, "An error occurred while getting the sponsor image: " + errorMes, t);
                  return false;
             }
			
			@Override
			protected void onPostExecute(Bitmap result) {
				// An inactive provider drops the result and schedules no retry.
				if (mActive) {
                    if (result == null) {
                        // image is null, schedule retry download 
                        if (mController != null) {
                            // The retry message makes handleMessage call downloadAdImage again.
                            mUiThreadHandler.sendEmptyMessageDelayed(MSG_RETRY_DOWNLOAD, DOWNLOAD_RETRY_PERIOD);
                        }
                    } else {
                    	// Kept so that doDeactivate can recycle the bitmap.
                    	mImage = result;
                        mImageAdView.setImageBitmap(mImage);
                    }
				}
			}
    	}.execute(new Void[0]);
    }
}
