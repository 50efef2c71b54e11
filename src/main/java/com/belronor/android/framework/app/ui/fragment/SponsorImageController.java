/*
 * requestSponsorImage cancels any earlier task and reads the URL from the settings. It then either
 * answers at once or starts an AsyncTask. The task loads the bitmap in the background and, in
 * onPostExecute on the UI thread, reports either the image or its absence. Only one task is
 * tracked at a time, in mTask.
 */
package com.belronor.android.framework.app.ui.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.sponsor.WSIAppSponsorImageSettings;
import com.belronor.android.framework.exception.BitmapCorruptedException;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.utils.ServerConnectivityUtils;

/**
 * Downloads the sponsor image that the sponsor image settings name, off the UI thread, and hands
 * it to a callback on the UI thread.
 */
public class SponsorImageController {

    private static final String TAG = SponsorImageController.class.getSimpleName();

    /**
     * Told on the UI thread whether the sponsor image could be had.
     */
    public interface SponsorImageCallback {

        void onSponsorImageReady(Bitmap sponsorImage);

        void onSponsorImageNotAvailable();
    }

    private final WSIAppSponsorImageSettings mSettings;

    private SponsorImageDownloadTask mTask;

    public SponsorImageController(WSIAppSponsorImageSettings settings) {
        mSettings = settings;
    }

    /**
     * Starts the download, cancelling one still running; without an image URL the callback hears
     * at once that there is no image.
     */
    public void requestSponsorImage(SponsorImageCallback callback) {
        // Cancelling first keeps an earlier request's callback from firing after this one. A
        // cancelled AsyncTask skips onPostExecute.
        cancel();

        final String url = mSettings.getSponsorImageUrl();
        if (TextUtils.isEmpty(url)) {
            // Called on the caller's thread, before requestSponsorImage returns.
            callback.onSponsorImageNotAvailable();
            return;
        }

        mTask = new SponsorImageDownloadTask(callback);
        mTask.execute(url);
    }

    /**
     * Stops a running download; its callback is not called.
     */
    public void cancel() {
        if (mTask != null) {
            // Passing true also interrupts the background thread if the download is under way.
            mTask.cancel(true);
            mTask = null;
        }
    }

    /**
     * Static, so the task holds no reference to the controller, only to the callback.
     */
    private static class SponsorImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

        private final SponsorImageCallback mCallback;

        private SponsorImageDownloadTask(SponsorImageCallback callback) {
            mCallback = callback;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            try {
                // Only the first URL is used; requestSponsorImage always passes exactly one.
                return ServerConnectivityUtils.loadBitmap(urls[0]);
            } catch (ConnectionException e) {
                if (AppConfigInfo.DEBUG) {
                    Log.w(TAG, "sponsor image download failed: " + e.getMessage());
                }
            } catch (BitmapCorruptedException e) {
                if (AppConfigInfo.DEBUG) {
                    Log.w(TAG, "sponsor image is corrupted: " + e.getMessage());
                }
            }
            // Both failure kinds end as null, which onPostExecute turns into
            // onSponsorImageNotAvailable. The failure is logged only when AppConfigInfo.DEBUG is
            // set.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap sponsorImage) {
            if (sponsorImage != null) {
                mCallback.onSponsorImageReady(sponsorImage);
            } else {
                mCallback.onSponsorImageNotAvailable();
            }
        }
    }
}
