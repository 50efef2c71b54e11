/*
 * Paces a frame target on Choreographer vsync callbacks. Each callback bumps a counter, and every
 * frameStep-th callback calls the target with the milliseconds since its previous call. The
 * callback then re-posts itself while the controller is started.
 */
package com.belronor.android.framework.utils.opengl.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Choreographer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class ChoreographerFrameRateController implements IWSIGLFrameRateController, Choreographer.FrameCallback {
    /**
     * Counts callbacks since the last target call. frameStep must be at least 1; for example, a
     * frameStep of 2 calls the target on every second vsync.
     */
    private int mStepCounter;
    private int mFrameStep;
    private IWSIGLFrameRateTarget mTarget;
    private long mLastFrameTimeNanos;
    private boolean mStarted;

    public ChoreographerFrameRateController(final IWSIGLFrameRateTarget target, final int frameStep) {
        super();
        mTarget = target;
        mFrameStep = frameStep;
    }

    @Override
    public void start() {
        if(!mStarted) {
            // Reset to zero so the first frame after start reports no elapsed time instead of
            // the whole frame timestamp.
            mLastFrameTimeNanos = 0;
            Choreographer.getInstance().postFrameCallback(this);
            mStarted = true;
        }
    }

    @Override
    public void stop() {
        if(mStarted) {
            Choreographer.getInstance().removeFrameCallback(this);
            mStarted = false;
        }
    }

    @Override
    public void doFrame(final long frameTimeNanos) {
        mStepCounter++;
        if(mStepCounter == mFrameStep) {
            // The nanosecond difference divided by 1,000,000 gives whole milliseconds, so
            // 33,400,000 ns becomes 33 ms.
            final long frameTimeMillis = mLastFrameTimeNanos == 0 ? 0 : (frameTimeNanos - mLastFrameTimeNanos) / 1000000;
            mTarget.doFrame(frameTimeMillis);
            mStepCounter = 0;
            mLastFrameTimeNanos = frameTimeNanos;
        }

        // A Choreographer callback fires once per post, so the loop continues only by re-posting.
        // After stop() clears mStarted, the chain ends here.
        if(mStarted) {
            Choreographer.getInstance().postFrameCallback(this);
        }
    }
}
