/*
 * Paces a frame target with a Handler message loop. start() posts a draw message. Each handled
 * message calls the target with the elapsed milliseconds, then posts the next message after a
 * fixed delay. stop() removes any pending message. Messages run on the Looper of the thread that
 * built the controller.
 */
package com.belronor.android.framework.utils.opengl.view;

import android.os.Handler;
import android.os.Message;

class MessageFrameRateController implements IWSIGLFrameRateController, Handler.Callback {
    private static final long FRAMES_PER_SECOND = 60;
    /**
     * Integer division makes 1000 / 60 equal 16 ms, so a frameStep of 2 gives a 32 ms delay.
     */
    private static final long TIME_PER_FRAME = 1000 / FRAMES_PER_SECOND;
    private static final int MSG_DRAW_FRAME = 1;

    /**
     * Handler(Callback) binds to the constructing thread's Looper, so the controller must be
     * created on a thread that has one.
     */
    private final Handler mUiThreadHandler = new Handler(this);
    private IWSIGLFrameRateTarget mTarget;
    private long mFrameDelay;
    private long mLastFrameTimeNanos;
    private boolean mStarted;

    public MessageFrameRateController(final IWSIGLFrameRateTarget target, final int frameStep) {
        super();
        mTarget = target;
        mFrameDelay = TIME_PER_FRAME * frameStep;
    }

    @Override
    public void start() {
        if(!mStarted) {
            mLastFrameTimeNanos = 0;
            // Prevents a second message chain if a draw message is still queued.
            if(!mUiThreadHandler.hasMessages(MSG_DRAW_FRAME)) {
                mUiThreadHandler.sendEmptyMessage(MSG_DRAW_FRAME);
            }
            mStarted = true;
        }
    }

    @Override
    public void stop() {
        if(mStarted) {
            mUiThreadHandler.removeMessages(MSG_DRAW_FRAME);
            mStarted = false;
        }
    }

    @Override
    public boolean handleMessage(final Message msg) {
        boolean processed = true;
        switch (msg.what) {
            case MSG_DRAW_FRAME:
                if(mStarted) {
                    final long frameTimeNanos = System.nanoTime();
                    // The first tick after start() reports one frame delay, because the last
                    // frame time was reset to zero.
                    final long frameTimeMillis = mLastFrameTimeNanos == 0
                            ? mFrameDelay
                            : (frameTimeNanos - mLastFrameTimeNanos) / 1000000;
                    mTarget.doFrame(frameTimeMillis);
                    mLastFrameTimeNanos = frameTimeNanos;

                    // The delay counts from after doFrame returns, so the real interval is
                    // mFrameDelay plus the time the target's own work takes.
                    mUiThreadHandler.sendEmptyMessageDelayed(MSG_DRAW_FRAME, mFrameDelay);
                }
                break;
            default:
                // Returning false lets the Handler fall through to its own handleMessage for other
                // message codes.
                processed = false;
                break;
        }
        return processed;
    }
}
