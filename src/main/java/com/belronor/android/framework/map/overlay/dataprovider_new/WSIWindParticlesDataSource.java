/*
 * Downloads a wind image on a background polling thread and keeps the latest one, notifying a
 * single listener when it changes. enable starts the thread and stores the listener and period,
 * and setImageURL chooses what to fetch. disable or release stops the thread and drops the image
 * and listener. The URL, image, listener and enabled flag are read and written under this object's
 * monitor, which the caller's threads share with the polling thread.
 */
package com.belronor.android.framework.map.overlay.dataprovider_new;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.exception.BitmapCorruptedException;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.framework.utils.polling.DataPollingThread;
import com.belronor.android.framework.utils.polling.DataPollingThreadCallback;

public class WSIWindParticlesDataSource implements IWSIDataSource {

    private final static String TAG = WSIWindParticlesDataSource.class.getSimpleName();

    public static final String OVERLAY_ID = "None_WindMotionSurface_WindMotionJetStream";

    private DataPollingThread mPollingThread = null;
    private long mPollingPeriod = 0;
    private boolean mEnabled;
    private String mImageURL = null;
    private Bitmap mImage = null;
    private IDataChangedListener mListener = null;

    /**
     * Runs on the polling thread. The monitor is held only to read the URL and to publish the
     * result, never during the download.
     */
    private DataPollingThreadCallback mPollingThreadCallback = new DataPollingThreadCallback() {

        @Override
        public void pollData() {
            if (MapConfigInfo.DEBUG) {
                Log.d(TAG, "pollData :: mImageURL = "+mImageURL+", mImage = "+mImage);
            }

            try {
                final String url;
                synchronized (WSIWindParticlesDataSource.this) {
                    url = mImageURL;
                }
                if (TextUtils.isEmpty(url)) {
                    if (MapConfigInfo.DEBUG) {
                        Log.d(TAG, "pollData :: url is not set");
                    }
                } else {
                    final Bitmap image = ServerConnectivityUtils.loadBitmap(url);
                    synchronized (WSIWindParticlesDataSource.this) {
                        // A result is discarded if the source was disabled or the URL changed
                        // during the download. For example, a fetch for URL A that finishes after
                        // setImageURL(B) is recycled rather than shown.
                        if (mEnabled && url.equals(mImageURL)) {
                            final Bitmap prevImage = mImage;
                            mImage = image;
                            if (mListener != null) {
                                mListener.onWindImageChanged(mImage);
                            }

                            // The previous bitmap is recycled only after the listener has been
                            // given the new one.
                            if (prevImage != null) {
                                prevImage.recycle();
                            }
                        } else {
                            image.recycle();
                        }
                    }
                }
            } catch (final BitmapCorruptedException ex) {
                if (MapConfigInfo.DEBUG) {
                    Log.e(TAG, "pollData :: failed to load image ",  ex);
                }
            } catch (final ConnectionException ex) {
                if (MapConfigInfo.DEBUG) {
                    Log.e(TAG, "pollData :: failed to load image ",  ex);
                }
            }
        }

        @Override
        public long getPollingPeriod() {
            return mPollingPeriod;
        }

    };

    /**
     * Clears the image and passes null to the listener at once, so no picture from the old URL is
     * kept while the new one loads; the next poll fetches from the new URL.
     */
    public synchronized void setImageURL(String url) {
        if (MapConfigInfo.DEBUG) {
            Log.d(TAG, "setImageURL :: url = "+url+", mListener = "+mListener);
        }
        mImageURL = url;

        // Reset image, since new URL was set
        mImage = null;
        if (mListener != null) {
            mListener.onWindImageChanged(null);
        }
    }

    /**
     * Needs a non-null listener. A second call while enabled only logs, so the first listener and
     * period stay in force.
     */
    public synchronized void enable(final IDataChangedListener listener, final long pollingPeriod) throws IllegalArgumentException {
        if (listener == null)
            throw new IllegalArgumentException("Data change listener is null");

        if (!mEnabled) {
            mPollingThread = new DataPollingThread("WindParticlesPollingThread");
            mPollingThread.setDataPollingCallback(mPollingThreadCallback);

            // Start polling thread
            mPollingThread.start();

            // These are set while this method still holds the monitor, so the poll's publishing
            // block, which needs the same monitor, waits until they are in place.
            mListener = listener;
            mPollingPeriod = pollingPeriod;

            mEnabled = true;

            if (MapConfigInfo.DEBUG) {
                Log.d(TAG, "enable");
            }
        } else {
            if (MapConfigInfo.DEBUG) {
                Log.e(TAG, "enable :: data source already initialized");
            }
        }
    }

    /**
     * Keeps the URL, so a later enable fetches from it again; calling this while disabled only
     * logs.
     */
    public synchronized void disable() {
        if (mEnabled) {
            mEnabled = false;

            // Release polling thread
            mPollingThread.release();
            mPollingThread = null;

            // Reset variables
            mImage = null;
            mListener = null;

            if (MapConfigInfo.DEBUG) {
                Log.d(TAG, "disable");
            }
        } else {
            if (MapConfigInfo.DEBUG) {
                Log.e(TAG, "disable :: data source is not initialized");
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public void suspendDataPolling() {
        // Suspend, resume and pollDataNow only log when the source is not enabled, since the
        // thread exists only between enable and disable.
        if (mPollingThread != null) {
            if (MapConfigInfo.DEBUG) {
                Log.d(TAG, "suspendDataPolling :: suspending data polling");
            }
            mPollingThread.stopPolling();
        } else {
            if (MapConfigInfo.DEBUG) {
                Log.e(TAG, "suspendDataPolling :: polling thread is not initialized");
            }
        }
    }

    @Override
    public void resumeDataPolling() {
        if (mPollingThread != null) {
            if (MapConfigInfo.DEBUG) {
                Log.d(TAG, "resumeDataPolling :: resuming data polling");
            }
            mPollingThread.resumePolling();
        } else {
            if (MapConfigInfo.DEBUG) {
                Log.e(TAG, "resumeDataPolling :: polling thread is not initialized");
            }
        }
    }

    public void pollDataNow() {
        if (mPollingThread != null) {
            if (MapConfigInfo.DEBUG) {
                Log.d(TAG, "pollDataNow :: initiating immediate data polling");
            }
            mPollingThread.pollDataNow();
        } else {
            if (MapConfigInfo.DEBUG) {
                Log.e(TAG, "pollDataNow :: polling thread is not initialized");
            }
        }
    }

    public synchronized Bitmap getImage() {
        return mImage;
    }

    @Override
    public synchronized void release() {
        // Disables first, so the thread is stopped before the callback reference is dropped.
        disable();
        mPollingThreadCallback = null;
    }

    public interface IDataChangedListener {

        public void onWindImageChanged(Bitmap image);

    }

}
