package com.belronor.android.framework.utils.polling;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.belronor.android.framework.map.settings.MapConfigInfo;

/**
 * Utility class that allows to run any polling operations in separate thread. Uses a
 * {@link Handler} inside to easily control polling timing. Its interface allows to
 * start/stop/resume any polling operations.
 * 
 */
public class DataPollingThread extends HandlerThread {
    
    /**
     * Only message type used; removeMessages(MSG_POLL_DATA) therefore cancels both pending
     * immediate and delayed polls.
     */
    private static final int MSG_POLL_DATA = 1;

    // Log tag, same as the name of the thread
    private final String mTag;

    // some polling handler to support polling in thread
    @SuppressWarnings("hiding")
    private Handler mHandler;

    // callback that are responsible for polling operations
    private DataPollingThreadCallback mCallback;
    
    // >
    // Flags to declare that polling was stopped at some point or completely released
    private boolean mStopped;
    /**
     * Once set, every public method throws IllegalStateException through processReleased,
     * including a second release().
     */
    private boolean mReleased;
    
    // info flag to check if this thread was initialized properly
    private boolean mLooperInitialized;
    // <
    
    /**
     * Normal constructor. See {@link HandlerThread#HandlerThread(String)}.
     * 
     * @param name - name of thread.
     */
    public DataPollingThread(final String name) {
        super(name);
        
        // Initialize TAG final field with name of the thread
        mTag = name;
    }
    
    /**
     * Sets data polling callback and sends it to message handler to start performing polling
     * operations.
     * 
     * @param callback - see {@link DataPollingThreadCallback}
     * @throws IllegalStateException if trying to set callback when polling thread was already
     *         released.
     */
    public synchronized void setDataPollingCallback(final DataPollingThreadCallback callback)
    throws IllegalStateException {
        
        if (MapConfigInfo.DEBUG) Log.d(mTag, "setDataPollingCallback :: callback = " + callback);
        
        // Checked first so a released thread never touches mCallback or mHandler.
        processReleased("Cannot schedule polling on released polling thread"); 
        
        // Before the looper is ready mHandler is null; the callback is only stored and
        // onLooperPrepared starts polling later.
        if (mLooperInitialized) {
            // stop polling so we are sure that it is clean
            stopPolling();

            mCallback = callback;
            
            // signal Hadler to start polling
            mHandler.sendEmptyMessage(MSG_POLL_DATA);
            
            if (MapConfigInfo.DEBUG) Log.d(mTag, "setDataPollingCallback :: successfully scheduled data polling"
                    + "; mCallback = " + mCallback);
        } else {
            if (MapConfigInfo.DEBUG) Log.d(mTag, "setDataPollingCallback :: polling will be started "
                    + "when looper is initialized");
            mCallback = callback;
        }
        
        // Cleared after stopPolling() set it, so onLooperPrepared knows polling is wanted.
        mStopped = false;
    }
    
    /**
     * Start polling data immediately, reschedule polling delay. This stops current data polling
     * if such exists and runs polling one time immediately. If there is polling with appropriate
     * polling period provided by associated callback this polling will be scheduled.
     * 
     * @throws IllegalStateException if trying to poll data when polling thread was already
     *         released.
     */
    public synchronized void pollDataNow() throws IllegalStateException {
        
        if (MapConfigInfo.DEBUG) Log.d(mTag, "pollDataNow :: mCallback = " + mCallback);
        
        processReleased("Cannot poll data on released polling thread"); 

        // Removes any pending delayed poll so the immediate one does not run alongside an old
        // schedule.
        stopPolling();
        if (mLooperInitialized) {
            // Send message here to start data polling at once
            mHandler.sendEmptyMessage(MSG_POLL_DATA);
        }
        mStopped = false;
    }
    
    /**
     * Stops data polling until explicit request to resume it is received or
     * {@link #pollDataNow()} call. Note that there is no need to reset callback where
     * callback will be set once again.
     * 
     * @throws IllegalStateException if trying to stop polling when polling thread was already
     *         released.
     */
    public synchronized void stopPolling() throws IllegalStateException {
        
        if (MapConfigInfo.DEBUG) Log.d(mTag, "stopPolling :: mCallback = " + mCallback);

        processReleased("Cannot stop polling on released polling thread"); 

        if (mLooperInitialized) {
            // Note that there is no need to reset callback where callback will be set once again.
            mHandler.removeMessages(MSG_POLL_DATA);
        }
        mStopped = true;
    }
    
    /**
     * Resumes polling data. This should be called after {@link #stopPolling()} was called some
     * time ago. Data polling will be continued if polling period returned by associated callback
     * is more than 0. 
     * 
     * @throws IllegalStateException if trying to resume polling when polling thread was already
     *         released.
     */
    public synchronized void resumePolling() throws IllegalStateException {
            
        if (MapConfigInfo.DEBUG) Log.d(mTag, "resumePolling :: mCallback = " + mCallback);

        processReleased("Cannot resume polling on released polling thread");
        
        // resume only when Handler is ready
        if (mLooperInitialized) {
            if (mCallback != null) {
                // A period of zero or less means one-shot polling, so resuming does nothing and
                // mStopped stays true.
                final long pollingPriod = mCallback.getPollingPeriod();
                if (0 < pollingPriod) {
                    if (MapConfigInfo.DEBUG) Log.d(mTag, "resumePolling :: resuming data polling, polling priod ["
                            + pollingPriod + "]");
                    mHandler.sendEmptyMessage(MSG_POLL_DATA);
                    mStopped = false;
                } else {
                    if (MapConfigInfo.DEBUG) Log.d(mTag, "resumePolling :: resuming data polling, polling priod ["
                            + pollingPriod + "]");
                }
            }
        }
    }
    
    /**
     * Releases polling thread - see {@link HandlerThread#quit()}. Note that this may be called
     * only once.
     * 
     * @throws IllegalStateException if trying to release polling thread that was already released.
     */
    public synchronized void release() throws IllegalStateException {

        if (MapConfigInfo.DEBUG) Log.d(mTag, "release :: mCallback = " + mCallback);

        // Must run before stopPolling(), which would otherwise throw its own, less specific
        // message.
        processReleased("Cannot release already released polling thread");

        // clean polling flags and parameters
        stopPolling();
        // Cleared so a poll already queued on the handler sees null and stops instead of
        // rescheduling.
        mCallback = null;
        
        // release thread by sending signal of termination
        if (quit()) {
            if (MapConfigInfo.DEBUG) Log.d(mTag, "release :: successfully stoppded polling thread");
        }

        // Set last because stopPolling() above would throw if the flag were already true.
        mReleased = true;
    }

    /**
     * Runs on the polling thread; synchronized with the public methods so mCallback, mStopped and
     * mHandler are read consistently.
     */
    @Override
    protected synchronized void onLooperPrepared() {

        if (MapConfigInfo.DEBUG) Log.d(mTag, "onLooperPrepared :: mCallback = " + mCallback);

        // Instantiate internal handler
        mHandler = new PollingHandler();
        
        // If there is polling to start - start it
        if (!mReleased && !mStopped && mCallback != null) {
            mHandler.sendEmptyMessage(MSG_POLL_DATA);
        }
        
        // Set after mHandler is assigned, so callers never see the flag true with a null handler.
        mLooperInitialized = true;
    };
    
    private class PollingHandler extends Handler {

        @Override
        public void handleMessage(final Message msg) {

            switch (msg.what) {
                case MSG_POLL_DATA:
                    // Read once into a local without the lock on the polling thread, since a
                    // concurrent release() may clear it at any time.
                    final DataPollingThreadCallback callback = mCallback;
                    if (callback != null) {
                        try {
                            // processing message here 
                            callback.pollData();
                        } catch (Exception e) {
                            if (MapConfigInfo.DEBUG) Log.e(mTag, "handleMessage :: got error while polling for data", e);
                        } finally {
                            // send message to handle data polling with delay given by
                            // associated callback
                            final DataPollingThreadCallback current = mCallback;
                            if (current != null) {
                                final long msgDelay = current.getPollingPeriod();
                                // The period is re-read every cycle, so the callback can change
                                // the interval or return 0 to end the loop.
                                if (0 < msgDelay) {
                                    mHandler.sendEmptyMessageDelayed(MSG_POLL_DATA, msgDelay);
                                }                                
                            }
                        }
                    } else {
                        if (MapConfigInfo.DEBUG) Log.w(mTag, "handleMessage :: no data polling callback set, "
                                + "polling will be stopped");
                        
                        // additionally stop polling
                        mStopped = true;
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
    
    private void processReleased(final String errMsg) throws IllegalStateException {
        if (mReleased) {
            throw new IllegalStateException(errMsg);
        }
    }
}
