/*
 * Runs a dedicated render thread that owns an EGL context and surface through WSIEglHelper and
 * drives the host view's renderer. Callers on other threads change flags under mSyncObject,
 * notify, and most of them then wait until the render thread has acted on the change. guardedRun
 * waits under that lock until an event is queued or drawing is possible. It then releases the lock
 * to run the event, or to create the surface and GL interface, call onSurfaceCreated,
 * onSurfaceChanged and onDrawFrame, and swap buffers. In continuous mode the frame rate controller
 * calls doFrame, which requests the next frame.
 */
package com.belronor.android.framework.utils.opengl.view;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GLThread that drives animation and sends events to the renderer.
 */
public class WSIGLThread extends Thread implements IWSIGLFrameRateTarget {
    private static final String TAG = "WSIGLThread";

    /**
     * Held weakly; each use fetches the view and skips the renderer call when it has been
     * collected.
     */
    private WeakReference<IWSIGLViewInternal> mGLHostViewWeakRef;
    /**
     * Built with this thread as target; started in continuous mode and stopped on pause, surface
     * loss, exit and when-dirty mode.
     */
    private IWSIGLFrameRateController mFrameRateController;
    private boolean mShouldExit;
    /**
     * Set only by threadExiting; every blocking caller checks it so none waits forever after the
     * thread ends.
     */
    private boolean mExited;
    /**
     * Requested pause state from onPause/onResume; mPaused is the state the loop has applied, and
     * onPause waits until they match.
     */
    private boolean mRequestPaused;
    private boolean mPaused;
    private boolean mHasSurface;
    private boolean mSurfaceIsBad;
    /**
     * Set by the loop once the surface is gone and the EGL surface released; surfaceDestroyed
     * waits for it.
     */
    private boolean mWaitingForSurface;
    private boolean mHaveEglContext;
    private boolean mHaveEglSurface;
    private boolean mFinishedCreatingEglSurface;
    /**
     * Set one loop pass after a frame drawn following a size change; onWindowResize and onResume
     * wait on it.
     */
    private boolean mRenderComplete;
    /**
     * FIFO of tasks run on the render thread, one per loop pass, outside the lock and ahead of any
     * drawing.
     */
    private ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();
    /**
     * Starts true so the first drawable pass reports the initial mWidth/mHeight to
     * onSurfaceChanged.
     */
    private boolean mSizeChanged = true;

    // Once the thread is started, all accesses to the following member
    // variables are protected by the mSyncObject lock
    private WSIEglHelper mEglHelper;

    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Starts true so the first frame is drawn without an explicit request; the loop clears it each
     * time it commits to drawing.
     */
    private boolean mRequestRender = true;
    private int mRenderMode = WSIGlConstants.RENDERMODE_CONTINUOUSLY;

    private Object mSyncObject;

    /**
     * Last advance from doFrame, handed to onDrawFrame; it is read outside the lock on the render
     * thread.
     */
    private long mFrameAdvance;

    WSIGLThread(WeakReference<IWSIGLViewInternal> glHostViewWeakRef,
            int preferredFPS) {
        super();
        mGLHostViewWeakRef = glHostViewWeakRef;
        // The lock is the thread object itself, so the synchronized threadExiting shares it.
        mSyncObject = this;
        mFrameRateController = WSIGLFrameRateController
                .getFrameRateController(this, preferredFPS);
    }

    @Override
    public void run() {
        setName("WSIGLThread " + getId());
        try {
            // An interrupt during wait ends the loop quietly; the finally block still marks the
            // thread exited so blocked callers wake.
            guardedRun();
        } catch (InterruptedException e) {
            // fall through and exit normally
        } finally {
            threadExiting();
        }
    }

    /*
     * This private method should only be called inside a synchronized block of
     * mSyncObject.
     */
    private void stopEglSurfaceLocked() {
        if (mHaveEglSurface) {
            // Flag cleared first so a second call is a no-op.
            mHaveEglSurface = false;
            mEglHelper.destroySurface();
        }
    }

    /*
     * This private method should only be called inside a synchronized block of
     * mSyncObject.
     */
    private void stopEglContextLocked() {
        if (mHaveEglContext) {
            IWSIGLViewInternal view = mGLHostViewWeakRef.get();
            if (view != null) {
                // Called before finish(), while the EGL context still exists.
                view.getRenderer().onSurfaceLost();
            }

            mEglHelper.finish();
            mHaveEglContext = false;
            mSyncObject.notifyAll();
        }
    }

    private void guardedRun() throws InterruptedException {
        // Created on the render thread, so start() and createSurface() run on this thread.
        mEglHelper = new WSIEglHelper(mGLHostViewWeakRef);
        mHaveEglContext = false;
        mHaveEglSurface = false;

        // Locals decided under the lock and acted on after it is released; w/h are a snapshot of
        // the size.
        int w = 0;
        int h = 0;
        Runnable event = null;
        GL10 gl = null;

        boolean createEglContext = false;
        boolean createEglSurface = false;
        boolean createGlInterface = false;
        boolean lostEglContext = false;
        boolean sizeChanged = false;
        boolean wantRenderNotification = false;
        boolean doRenderNotification = false;

        try {
            while (true) {
                synchronized (mSyncObject) {
                    // Leaves only with an event to run or when ready to draw; otherwise waits for
                    // a notify.
                    while (true) {
                        if (mShouldExit) {
                            return;
                        }

                        // Events are taken before any pause or surface change is processed.
                        if (!mEventQueue.isEmpty()) {
                            event = mEventQueue.remove(0);
                            break;
                        }

                        boolean pausing = false;
                        // pausing is true only on the transition into paused, not while staying
                        // paused.
                        if (mPaused != mRequestPaused) {
                            pausing = mRequestPaused;
                            mPaused = mRequestPaused;
                            mSyncObject.notifyAll();
                        }

                        // Set after a swap reports EGL_CONTEXT_LOST; both are torn down and
                        // readyToDraw later recreates them via start().
                        if (lostEglContext) {
                            stopEglSurfaceLocked();
                            stopEglContextLocked();
                            lostEglContext = false;
                        }

                        if (pausing && mHaveEglSurface) {
                            stopEglSurfaceLocked();
                        }
                        if (pausing && mHaveEglContext) {

                            IWSIGLViewInternal view = mGLHostViewWeakRef.get();
                            // With no view the context is kept.
                            boolean preserveEglContextOnPause = view == null ? true
                                    : view.getPreserveEGLContextOnPause();

                            if (!preserveEglContextOnPause) {
                                stopEglContextLocked();
                            }
                        }
                        // Surface gone: release the EGL surface, then signal waiting, which wakes
                        // surfaceDestroyed; mSurfaceIsBad is cleared so a new surface gets a fresh
                        // try.
                        if (!mHasSurface && !mWaitingForSurface) {
                            if (mHaveEglSurface) {
                                stopEglSurfaceLocked();
                            }
                            mWaitingForSurface = true;
                            mSurfaceIsBad = false;
                            mSyncObject.notifyAll();
                        }
                        if (mHasSurface && mWaitingForSurface) {
                            mWaitingForSurface = false;
                            mSyncObject.notifyAll();
                        }
                        // A frame drawn after a resize is reported on this next locked pass, which
                        // wakes onWindowResize.
                        if (doRenderNotification) {
                            wantRenderNotification = false;
                            doRenderNotification = false;
                            mRenderComplete = true;
                            mSyncObject.notifyAll();
                        }

                        // readyToDraw needs mRequestRender, so in when-dirty mode the thread
                        // sleeps until requestRender, a resize or resume.
                        if (readyToDraw()) {
                            if (!mHaveEglContext) {
                                mEglHelper.start();
                                mHaveEglContext = true;
                                createEglContext = true;
                                mSyncObject.notifyAll();
                            }

                            // A new EGL surface always brings a new GL interface and an
                            // onSurfaceChanged call.
                            if (mHaveEglContext && !mHaveEglSurface) {
                                mHaveEglSurface = true;
                                createEglSurface = true;
                                createGlInterface = true;
                                sizeChanged = true;
                            }

                            if (mHaveEglSurface) {
                                // Example: onWindowResize(800, 600) sets mSizeChanged; here w=800,
                                // h=600, the surface is recreated, onSurfaceChanged(gl, 800, 600)
                                // runs, and after the frame mRenderComplete becomes true.
                                if (mSizeChanged) {
                                    sizeChanged = true;
                                    w = mWidth;
                                    h = mHeight;
                                    wantRenderNotification = true;
                                    // Destroy and recreate the EGL surface.
                                    createEglSurface = true;
                                    mSizeChanged = false;
                                }
                                // Consumes the request; another frame needs doFrame,
                                // requestRender, resize or resume.
                                mRequestRender = false;
                                mSyncObject.notifyAll();
                                break;
                            }
                        }

                        mSyncObject.wait();
                    }
                }

                // An exception thrown by the event leaves guardedRun, and the finally block
                // releases EGL.
                if (event != null) {
                    event.run();
                    event = null;
                    continue;
                }

                if (createEglSurface) {
                    // On failure createEglSurface stays true and mSurfaceIsBad blocks drawing
                    // until a new surface clears it; this also wakes surfaceCreated.
                    if (!mEglHelper.createSurface()) {
                        synchronized (mSyncObject) {
                            mFinishedCreatingEglSurface = true;
                            mSurfaceIsBad = true;
                            mSyncObject.notifyAll();
                        }
                        continue;
                    }
                    synchronized (mSyncObject) {
                        mFinishedCreatingEglSurface = true;
                        mSyncObject.notifyAll();
                        createEglSurface = false;
                    }
                }

                if (createGlInterface) {
                    gl = (GL10) mEglHelper.createGL();

                    createGlInterface = false;
                }

                // onSurfaceCreated runs only after a new context, not for each recreated surface.
                if (createEglContext) {

                    IWSIGLViewInternal view = mGLHostViewWeakRef.get();
                    if (view != null) {
                        view.getRenderer().onSurfaceCreated(gl,
                                mEglHelper.mEglConfig);
                    }
                    createEglContext = false;
                }

                if (sizeChanged) {

                    IWSIGLViewInternal view = mGLHostViewWeakRef.get();
                    if (view != null) {
                        view.getRenderer().onSurfaceChanged(gl, w, h);
                    }
                    sizeChanged = false;
                }

                // Render Step Here
                IWSIGLViewInternal view = mGLHostViewWeakRef.get();
                if (view != null) {
                    view.getRenderer().onDrawFrame(gl, mFrameAdvance);
                }

                // A lost context is torn down on the next locked pass; any other error marks the
                // surface bad.
                int swapError = mEglHelper.swap();
                switch (swapError) {
                    case EGL10.EGL_SUCCESS:
                        break;
                    case EGL11.EGL_CONTEXT_LOST:
                        lostEglContext = true;
                        break;
                    default:
                        // Other errors typically mean that the current surface
                        // is bad,
                        // probably because the SurfaceView surface has been
                        // destroyed,
                        // but we haven't been notified yet.
                        // Log the error to help developers understand why
                        // rendering stopped.
                        WSIEglHelper.logEglErrorAsWarning(TAG, "eglSwapBuffers",
                                swapError);
                        synchronized (mSyncObject) {
                            // Drawing stops until the surface is destroyed and recreated, which
                            // clears this flag.
                            mSurfaceIsBad = true;
                            mSyncObject.notifyAll();
                        }
                        break;
                }

                // Deferred so that mRenderComplete is set under the lock on the next pass.
                if (wantRenderNotification) {
                    doRenderNotification = true;
                }
            }

        } finally {
            /*
             * clean-up everything...
             */
            synchronized (mSyncObject) {
                // Runs on every exit path, releasing the surface before the context.
                stopEglSurfaceLocked();
                stopEglContextLocked();
            }
        }
    }

    /**
     * Reads flags without locking; onWindowResize calls it while holding the lock.
     */
    public boolean ableToDraw() {
        return mHaveEglContext && mHaveEglSurface && readyToDraw();
    }

    private boolean readyToDraw() {
        // Example: a zero width or height from onWindowResize blocks drawing even with a surface.
        return !mPaused && mHasSurface && !mSurfaceIsBad && mWidth > 0
                && mHeight > 0 && mRequestRender;
    }

    public void setRenderMode(int renderMode) {
        // Only RENDERMODE_WHEN_DIRTY (0) or RENDERMODE_CONTINUOUSLY (1) pass.
        if ((renderMode < 0) || (renderMode > 1)) {
            throw new IllegalArgumentException("renderMode");
        }
        synchronized (mSyncObject) {
            mRenderMode = renderMode;
            if (mRenderMode == WSIGlConstants.RENDERMODE_CONTINUOUSLY) {
                mFrameRateController.start();
            } else {
                mFrameRateController.stop();
                // On-demand frames then get an advance of 0.
                mFrameAdvance = 0;
            }
            mSyncObject.notifyAll();
        }
    }

    public int getRenderMode() {
        synchronized (mSyncObject) {
            return mRenderMode;
        }
    }

    public void requestRender() {
        synchronized (mSyncObject) {
            mRequestRender = true;
            mSyncObject.notifyAll();
        }
    }

    public void surfaceCreated() {
        synchronized (mSyncObject) {
            mHasSurface = true;
            // The wait ends when the loop clears mWaitingForSurface on seeing the surface,
            // finishes creating the EGL surface, or exits; it does not wait if the loop was never
            // waiting for a surface.
            mFinishedCreatingEglSurface = false;
            if (mRenderMode == WSIGlConstants.RENDERMODE_CONTINUOUSLY) {
                mFrameRateController.start();
            }
            mSyncObject.notifyAll();
            while (mWaitingForSurface && !mFinishedCreatingEglSurface
                    && !mExited) {
                try {
                    mSyncObject.wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and keeps waiting.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void surfaceDestroyed() {
        synchronized (mSyncObject) {
            mHasSurface = false;
            mFrameRateController.stop();
            mSyncObject.notifyAll();
            // Returns only after the loop has released the EGL surface, or exited.
            while ((!mWaitingForSurface) && (!mExited)) {
                try {
                    mSyncObject.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void onPause() {
        synchronized (mSyncObject) {
            mRequestPaused = true;
            mFrameRateController.stop();
            mSyncObject.notifyAll();
            // Returns once the loop has applied the pause and released the surface, and the
            // context unless it is preserved.
            while ((!mExited) && (!mPaused)) {
                try {
                    mSyncObject.wait();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void onResume() {
        synchronized (mSyncObject) {
            mRequestPaused = false;
            mRequestRender = true;
            mRenderComplete = false;
            if (mRenderMode == WSIGlConstants.RENDERMODE_CONTINUOUSLY) {
                mFrameRateController.start();
            }
            mSyncObject.notifyAll();
            // Returns once the loop has cleared mPaused, a frame is reported complete, or the
            // thread exits.
            while ((!mExited) && mPaused && (!mRenderComplete)) {
                try {
                    mSyncObject.wait();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Blocks only while ableToDraw holds; without a context or surface it returns at once.
     */
    public void onWindowResize(int w, int h) {
        synchronized (mSyncObject) {
            mWidth = w;
            mHeight = h;
            mSizeChanged = true;
            mRequestRender = true;
            mRenderComplete = false;
            mSyncObject.notifyAll();

            // Wait for thread to react to resize and render a frame
            while (!mExited && !mPaused && !mRenderComplete && ableToDraw()) {
                try {
                    mSyncObject.wait();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void requestExitAndWait() {
        // don't call this from GLThread thread or it is a guaranteed
        // deadlock!
        synchronized (mSyncObject) {
            mShouldExit = true;
            mFrameRateController.stop();
            mSyncObject.notifyAll();
            // Waits until threadExiting runs, after EGL cleanup.
            while (!mExited) {
                try {
                    mSyncObject.wait();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Tasks run in order on the render thread, even while paused, and before the next frame.
     */
    public void queueEvent(Runnable r) {
        if (r == null) {
            throw new IllegalArgumentException("r must not be null");
        }
        synchronized (mSyncObject) {
            mEventQueue.add(r);
            mSyncObject.notifyAll();
        }
    }

    /**
     * Synchronized on this, which is mSyncObject, so waiters see the flag.
     */
    private synchronized void threadExiting() {
        mExited = true;
        // notify other threads that can now exit
        notifyAll();
    }

    @Override
    public void doFrame(long advance) {
        synchronized (mSyncObject) {
            mRequestRender = true;
            mFrameAdvance = advance;
            mSyncObject.notifyAll();
        }
    }

}
