/*
 * Draws an overlay image off the UI thread and shows it on a GoogleMap as a GroundOverlay,
 * swapping images so the old one stays until the new one is in place. Camera changes, the start of
 * data processing and redraw requests from the delegate through mImageInvalidator all lead into
 * initiateOverlayInvalidation, which hands the current projection, camera position and view size
 * to InvalidateOverlayThread. That thread has the delegate draw into the bitmap in
 * OverlayImageCanvasHolder, then posts the image to mUiThreadHandler and blocks on
 * mOverlayImageSyncObject while handleMessage adds it to the map and, 100 ms later, removes older
 * images and makes the new one opaque. Cancel, suspend and resume only set flags guarded by the
 * thread's own monitor.
 */
package com.belronor.android.framework.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.belronor.android.framework.map.settings.MapConfigInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * mUiThreadHandler is built with this object as its callback, so every message it delivers lands
 * in handleMessage on the handler's looper thread.
 */
class WSIMapGroundOverlayImpl extends AbstractWSIMapOverlay implements Handler.Callback {

    private static final Rect DEBUG_DRAW_OVERLAY_IMG_RECT = new Rect();
    private static final Paint DEBUG_PAINT = new Paint();

    /**
     * A freshly added image and each image being removed get 0.95, leaving them nearly invisible;
     * the current image drops to IMAGE_TRANSPARENCY (fully opaque) only after the older images are
     * gone.
     */
    private static final float IMAGE_TRANSITION_TRANSPARENCY = 0.95f;
    private static final float IMAGE_TRANSPARENCY = 0.0f;

    private static final int DEBUG_COLOR = 0xA3FAFAC0;

    /**
     * Message codes for mUiThreadHandler; any other code makes handleMessage return false.
     */
    private static final int MSG_INVALIDATE_OVERLAY_IMAGE = 1;
    private static final int MSG_UPDATE_OVERLAY_IMAGE = 2;
    private static final int MSG_REMOVE_PREV_OVERLAY_IMAGES = 3;

    /**
     * Milliseconds between adding a new image and removing the previous ones, so both sit on the
     * map briefly.
     */
    private static final int REMOVE_PREV_OVERLAY_IMAGES_DELAY = 100;

    static {
        DEBUG_PAINT.setColor(DEBUG_COLOR);
    }

    private WSIMapGroundOverlayDelegate mDelegate;

    /**
     * Volatile so the value set in onDestroy is seen by mImageInvalidator.invalidate on whichever
     * thread calls it.
     */
    private volatile boolean mDestroyed;

    /**
     * The Handler constructor without a looper binds to the constructing thread's looper, so this
     * object must be created on the UI thread for the map calls in handleMessage to run there.
     */
    private final Handler mUiThreadHandler = new Handler(this);
    private final ImageInvalidator mImageInvalidator = new ImageInvalidator() {

        @Override
        public void invalidate() {
            if (!mDestroyed) {
                // Dropping any pending request before sending merges a burst of invalidate calls
                // into a single redraw.
                mUiThreadHandler.removeMessages(MSG_INVALIDATE_OVERLAY_IMAGE);
                mUiThreadHandler.sendEmptyMessage(MSG_INVALIDATE_OVERLAY_IMAGE);
            }
        }
    };

    /**
     * Recreated in onCreate when null or dead, since a finished Thread cannot be started again.
     */
    private InvalidateOverlayThread mInvalidateOverlayThread;

    /**
     * Image most recently added by handleMessage; on each update it moves into mPrevOverlayImages.
     */
    private GroundOverlay mCurrentOverlayImage;

    /**
     * Images already replaced but not yet removed; insertion order is kept and the same overlay is
     * never held twice.
     */
    private final Set<GroundOverlay> mPrevOverlayImages = new LinkedHashSet<GroundOverlay>();

    private final OverlayImageCanvasHolder mOverlayImageCanvasHolder = new OverlayImageCanvasHolder();
    /**
     * Lock and wait/notify monitor that lets the invalidation thread block until handleMessage has
     * acted on its message.
     */
    private final Object mOverlayImageSyncObject = new Object();

    WSIMapGroundOverlayImpl(Context context, WSIMapGroundOverlayDelegate delegate) throws IllegalArgumentException {
        super(context);
        mDelegate = delegate;
        // The delegate gets the invalidator now, so it can ask for a redraw before onCreate; such
        // a request reaches initiateOverlayInvalidation and only logs, since no thread exists yet.
        mDelegate.onAttached(mImageInvalidator);
    }

    @Override
    public void onCreate(WSIMapController mapController) {
        super.onCreate(mapController);

        if (mInvalidateOverlayThread == null || !mInvalidateOverlayThread.isAlive()) {
            mInvalidateOverlayThread = new InvalidateOverlayThread(mTag + "_invalidation_thread");
            mInvalidateOverlayThread.start();
        }

        mDestroyed = false;
    }

    @Override
    public void onDestroy() {
        // Set first so invalidate calls stop posting; the interrupt ends the run loop and releases
        // the thread's projections, then clear removes every overlay from the map and release
        // recycles the reusable bitmap.
        mDestroyed = true;
        if (mInvalidateOverlayThread != null) {
            mInvalidateOverlayThread.interrupt();
            mInvalidateOverlayThread = null;
        }
        clear();
        mOverlayImageCanvasHolder.release();
        super.onDestroy();
    }

    @Override
    public void onCameraChanged(WSIMapCameraPosition wsiMapCameraPosition) {
        super.onCameraChanged(wsiMapCameraPosition);
        initiateOverlayInvalidation();
    }

    @Override
    public void setZIndex(float zIndex) {
        super.setZIndex(zIndex);

        if (mCurrentOverlayImage != null) {
            // Images added later take the z-index in handleMessage, so only overlays already on
            // the map need updating here.
            mCurrentOverlayImage.setZIndex(zIndex);
        }

        for (GroundOverlay prevImage : mPrevOverlayImages) {
            prevImage.setZIndex(zIndex);
        }
    }

    @Override
    public void clear() {
        super.clear();
        removePrevImagesFromMap();
        if (mCurrentOverlayImage != null) {
            mCurrentOverlayImage.remove();
        }
        mCurrentOverlayImage = null;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (mCurrentOverlayImage != null) {
            mCurrentOverlayImage.setVisible(visible);
        }

        for (GroundOverlay prevImage : mPrevOverlayImages) {
            prevImage.setVisible(visible);
        }
    }

    @Override
    protected void startOverlayDataProcessing() {
        super.startOverlayDataProcessing();
        initiateOverlayInvalidation();
    }

    @Override
    protected void stopOverlayDataProcessing() {
        super.stopOverlayDataProcessing();
        cancelOverlayInvalidation();
    }

    @Override
    protected void resumeOverlayRendering() {
        super.resumeOverlayRendering();
        resumeOverlayInvalidation();
    }

    @Override
    protected void suspendOverlayRendering() {
        super.suspendOverlayRendering();
        suspendOverlayInvalidation();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the handler's looper thread, which is where every GroundOverlay here is added,
        // changed and removed.
        boolean res = true;
        switch (msg.what) {
            case MSG_INVALIDATE_OVERLAY_IMAGE:
                initiateOverlayInvalidation();
                break;
            case MSG_REMOVE_PREV_OVERLAY_IMAGES:
                // Second half of a swap: older images go, the current one becomes opaque, and the
                // invalidation thread is released from its second wait.
                removePrevImagesFromMap();
                if (mCurrentOverlayImage != null) {
                    mCurrentOverlayImage.setTransparency(IMAGE_TRANSPARENCY);
                }
                synchronized (mOverlayImageSyncObject) {
                    mOverlayImageSyncObject.notifyAll();
                }
                break;
            case MSG_UPDATE_OVERLAY_IMAGE:
                GroundOverlay prevImage = mCurrentOverlayImage;
                GroundOverlayOptions newImageOptions = (GroundOverlayOptions) msg.obj;
                // Z-index and visibility are read now rather than when the image was drawn, so
                // changes made meanwhile apply.
                newImageOptions.zIndex(getZIndex());
                newImageOptions.visible(isVisible());

                if (mMapController != null) {
                    GoogleMap map = mMapController.getMap();
                    if (map != null) {
                        mCurrentOverlayImage = map.addGroundOverlay(newImageOptions);
                    }
                }

                if (prevImage != null) {
                    mPrevOverlayImages.add(prevImage);
                }

                // The worker holds this lock from sending the message until wait() releases it, so
                // this block cannot run before the worker waits and the wake-up is not lost.
                synchronized (mOverlayImageSyncObject) {
                    mOverlayImageSyncObject.notifyAll();
                }
                break;
            default:
                // Returning false lets the Handler fall back to its own handleMessage.
                res = false;
                if (MapConfigInfo.DEBUG) {
                    Log.d(mTag, "handleMessage :: unknown message [" + msg.what + "]");
                }
        }
        return res;
    }

    private void initiateOverlayInvalidation() {

        if (mInvalidateOverlayThread != null && mInvalidateOverlayThread.isAlive()) {

            if (MapConfigInfo.DEBUG) {
                Log.d(mTag, "initiateOverlayInvalidation :: mMapCameraPosition = " + mMapCameraPosition +
                        "; mMapViewWidth = " + mMapViewWidth + "; mMapViewHeight = " + mMapViewHeight);
            }

            // The projection may be null, for example before layout while the width is still 0;
            // the thread then stops the draw in canDrawOverlayImage.
            mInvalidateOverlayThread.invalidateOverlayImage(
                    getMapProjection(),
                    mMapCameraPosition,
                    mMapViewWidth,
                    mMapViewHeight);
        } else {
            if (MapConfigInfo.DEBUG) {
                Log.w(mTag, "initiateOverlayInvalidation :: trying to perform invalidation after invalidation thread died");
            }
        }
    }

    private void cancelOverlayInvalidation() {
        if (mInvalidateOverlayThread != null && mInvalidateOverlayThread.isAlive()) {
            if (MapConfigInfo.DEBUG) {
                Log.d(mTag, "cancelOverlayInvalidation");
            }
            mInvalidateOverlayThread.cancelCurrentInvalidation();
        } else {
            if (MapConfigInfo.DEBUG) {
                Log.w(mTag, "cancelOverlaysUpdate :: trying to cancel overlay invalidation after invalidation thread died");
            }
        }
        // Pending messages from the canceled draw are dropped so a stale image is not added, and
        // the notify wakes a worker blocked in replaceCurrentOverlayImage, which then sees the
        // cancel flag and returns.
        mUiThreadHandler.removeMessages(MSG_UPDATE_OVERLAY_IMAGE);
        mUiThreadHandler.removeMessages(MSG_REMOVE_PREV_OVERLAY_IMAGES);
        mUiThreadHandler.removeMessages(MSG_INVALIDATE_OVERLAY_IMAGE);

        synchronized (mOverlayImageSyncObject) {
            mOverlayImageSyncObject.notifyAll();
        }
    }

    private void suspendOverlayInvalidation() {
        if (mInvalidateOverlayThread != null && mInvalidateOverlayThread.isAlive()) {
            if (MapConfigInfo.DEBUG) {
                Log.d(mTag, "suspendOverlayInvalidation");
            }
            // The flag is only checked before a draw starts, in
            // waitWhileInvalidationSuspendedIfNecessary; a draw already running is not paused.
            mInvalidateOverlayThread.suspendCurrentInvalidation();
        } else {
            if (MapConfigInfo.DEBUG) {
                Log.w(mTag, "suspendOverlayInvalidation :: trying to suspend overlay invalidation after invalidation thread died");
            }
        }
    }

    private void resumeOverlayInvalidation() {
        if (mInvalidateOverlayThread != null && mInvalidateOverlayThread.isAlive()) {
            if (MapConfigInfo.DEBUG) {
                Log.d(mTag, "resumeOverlayInvalidation");
            }
            mInvalidateOverlayThread.resumeCurrentInvalidation();
        } else {
            if (MapConfigInfo.DEBUG) {
                Log.w(mTag, "resumeOverlayInvalidation :: trying to resume overlay invalidation after invalidation thread died");
            }
        }
    }

    private WSIMapProjection getMapProjection() {
        WSIMapProjection projection = null;
        // Each call asks the delegate for a new projection; the one it supersedes is queued for
        // release by invalidateOverlayImage.
        if (mMapCameraPosition != null && mMapCameraPosition.isInitialized() && mMapViewWidth > 0) {
            projection = mDelegate.getProjection(mMapCameraPosition, mMapViewWidth);
        }
        return projection;
    }

    private void removePrevImagesFromMap() {

        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, "removeRemovePrevImagesFromMap :: removing previous overlay images [" + mPrevOverlayImages.size() + "]");
        }

        final Iterator<GroundOverlay> it = mPrevOverlayImages.iterator();
        while (it.hasNext()) {
            final GroundOverlay prevImg = it.next();

            prevImg.setTransparency(IMAGE_TRANSITION_TRANSPARENCY);
            prevImg.remove();
            // Removal goes through the iterator so entries can be dropped while looping without a
            // ConcurrentModificationException.
            it.remove();
        }
    }

    /**
     * Keeps one ARGB_8888 bitmap and its canvas behind synchronized methods, so the UI thread's
     * release and the worker's use do not interleave. Because replaceCurrentOverlayImage takes the
     * bitmap away, reuse happens only when a draw was canceled before the hand-off.
     */
    protected static class OverlayImageCanvasHolder {
        private Bitmap mCurrentOverlayImageBitmap;
        private Canvas mCurrentOverlayImageCanvas;

        protected synchronized Canvas getCanvas() {
            return mCurrentOverlayImageCanvas;
        }

        private synchronized void prepareOverlayImageCanvas(int overlayImageWidth, int overlayImageHeight) {
            boolean createOverlayImageBitmap = false;
            if (mCurrentOverlayImageBitmap != null) {
                // Same size keeps the bitmap; any change, e.g. from 1080x1920 to 1920x1080,
                // recycles it and builds a new bitmap with a new canvas.
                if (mCurrentOverlayImageBitmap.getWidth() != overlayImageWidth ||
                        mCurrentOverlayImageBitmap.getHeight() != overlayImageHeight) {
                    mCurrentOverlayImageBitmap.recycle();
                    createOverlayImageBitmap = true;
                }
            } else {
                createOverlayImageBitmap = true;
            }

            if (createOverlayImageBitmap) {
                mCurrentOverlayImageBitmap = Bitmap.createBitmap(overlayImageWidth, overlayImageHeight, Bitmap.Config.ARGB_8888);
                mCurrentOverlayImageCanvas = new Canvas(mCurrentOverlayImageBitmap);
            }
            // Clears pixels left over from an earlier canceled draw.
            mCurrentOverlayImageBitmap.eraseColor(Color.TRANSPARENT);
        }

        private synchronized Bitmap getOverlayImageBitmap() {
            final Bitmap overlayImageBitmap = mCurrentOverlayImageBitmap;
            // Hands the bitmap to the caller; clearing both fields keeps the next prepare from
            // drawing over or recycling a bitmap already passed to the map.
            mCurrentOverlayImageBitmap = null;
            mCurrentOverlayImageCanvas = null;
            return overlayImageBitmap;
        }

        private synchronized void release() {
            if (mCurrentOverlayImageBitmap != null) {
                mCurrentOverlayImageBitmap.recycle();
                mCurrentOverlayImageBitmap = null;
                mCurrentOverlayImageCanvas = null;
            }
        }
    }

    /**
     * Long-lived worker that performs one draw per request; its request, cancel and suspend flags
     * and its projection state are guarded by the thread object's own monitor.
     */
    private class InvalidateOverlayThread extends Thread implements ImageInvalidation {

        protected final String mTag = getClass().getSimpleName();

        private WSIMapProjection mProjection;

        private WSIMapCameraPosition mCameraPosition;

        private int mOverlayImageWidth;
        private int mOverlayImageHeight;

        private boolean mInvalidateOverlayImage;
        private boolean mCancelCurrentInvalidation;
        private boolean mSuspendInvalidation;

        /**
         * Superseded projections wait here rather than being released at once, because a draw may
         * still use them; they are released when doInvalidate finishes or on interrupt.
         */
        private final List<WSIMapProjection> mProjectionsToRelease = new ArrayList<WSIMapProjection>();

        protected InvalidateOverlayThread(String name) {
            super(name);
        }

        @Override
        public final void run() {
            try {

                while (!isInterrupted()) {

                    // isInvalidateRequested consumes the request and clears the cancel flag, so
                    // each request starts a fresh draw.
                    if (isInvalidateRequested()) {
                        waitWhileInvalidationSuspendedIfNecessary();
                        doInvalidate();
                    } else {
                        synchronized (this) {
                            // Rechecked under the lock because a request may arrive between
                            // isInvalidateRequested and here; its notifyAll would otherwise be
                            // missed and the thread would sleep with work pending.
                            if (!mInvalidateOverlayImage) {
                                wait();
                            }
                        }
                    }
                }
            } catch (InterruptedException ie) {
                if (MapConfigInfo.DEBUG) {
                    Log.w(mTag, "run :: interrupted", ie);
                }
            }

            if (MapConfigInfo.DEBUG) {
                Log.d(mTag, "run :: stopping invalidation thread");
            }
        }

        /**
         * Called from onDestroy; the interrupt alone ends the loop, and releasing the current
         * projection here lets a draw still in progress see isReleased and stop.
         */
        @Override
        public void interrupt() {
            super.interrupt();
            synchronized (this) {
                if (mProjection != null) {
                    mProjectionsToRelease.add(mProjection);
                    mProjection = null;
                }
                releaseProjections();
            }
        }

        @Override
        public boolean isCanceled() {
            return isCurrentInvalidationCanceled();
        }

        private boolean canDrawOverlayImage() {
            final WSIMapProjection projection = getProjection();
            return getOverlayImageWidth() > 0 && getOverlayImageHeight() > 0 && projection != null && !projection.isReleased() && getCameraPosition() != null;
        }

        private void invalidateOverlayImage(WSIMapProjection projection, WSIMapCameraPosition cameraPosition,
                                            int overlayImageWidth, int overlayImageHeight) {

            // Called for each request. Example: while a draw uses P1, a new call queues P1,
            // installs P2 and sets the cancel flag; the draw returns at its next check, its
            // finally block releases P1, and the loop draws again with P2.
            mDelegate.onInvalidate();

            synchronized (this) {
                if (mProjection != null) {
                    mProjectionsToRelease.add(mProjection);
                }
                mProjection = projection;
                mCameraPosition = cameraPosition;
                mOverlayImageWidth = overlayImageWidth;
                mOverlayImageHeight = overlayImageHeight;
                mInvalidateOverlayImage = true;
                mCancelCurrentInvalidation = true;
                notifyAll();
            }
        }

        private synchronized void releaseProjections() {
            final Iterator<WSIMapProjection> it = mProjectionsToRelease.iterator();
            while (it.hasNext()) {
                it.next().release();
                it.remove();
            }
        }

        private synchronized boolean isCurrentInvalidationCanceled() {
            return mCancelCurrentInvalidation || isInterrupted();
        }

        private void cancelCurrentInvalidation() {
            mDelegate.onInvalidationCanceled();
            synchronized (this) {
                mCancelCurrentInvalidation = true;
                notifyAll();
            }
        }

        private synchronized void waitWhileInvalidationSuspendedIfNecessary() throws InterruptedException {
            // Ends on resume or cancel; a new request sets the cancel flag, so the pending draw
            // returns at its first check and the loop then waits again for the newer request.
            while (mSuspendInvalidation && !isCurrentInvalidationCanceled()) {
                wait();
            }
        }

        private synchronized boolean isInvalidateRequested() {
            final boolean invalidateOverlayImage = mInvalidateOverlayImage;
            mInvalidateOverlayImage = false;
            mCancelCurrentInvalidation = false;
            return invalidateOverlayImage;
        }

        private synchronized void suspendCurrentInvalidation() {
            mSuspendInvalidation = true;
        }

        private synchronized void resumeCurrentInvalidation() {
            mSuspendInvalidation = false;
            notifyAll();
        }

        private synchronized WSIMapProjection getProjection() {
            return mProjection;
        }

        private synchronized WSIMapCameraPosition getCameraPosition() {
            return mCameraPosition;
        }

        private synchronized int getOverlayImageWidth() {
            return mOverlayImageWidth;
        }

        private synchronized int getOverlayImageHeight() {
            return mOverlayImageHeight;
        }

        private void doInvalidate() throws InterruptedException {

            try {
                // Messages left from the previous draw are dropped first so its image cannot be
                // added after this draw starts.
                mUiThreadHandler.removeMessages(MSG_REMOVE_PREV_OVERLAY_IMAGES);
                mUiThreadHandler.removeMessages(MSG_UPDATE_OVERLAY_IMAGE);

                // Cancel is rechecked after every step that can take time, so a newer request
                // abandons this draw as early as possible.
                if (isCurrentInvalidationCanceled()) {
                    return;
                }

                mDelegate.doBeforeDrawOverlayImage(this);

                if (isCurrentInvalidationCanceled()) {
                    return;
                }

                // Stops without touching the map when the size, projection or camera is missing or
                // the delegate reports it cannot draw.
                if (!canDrawOverlayImage() || !mDelegate.canDrawOverlayImage()) {
                    if (MapConfigInfo.DEBUG) {
                        Log.w(mTag, "doInvalidate :: stopping invalidation; cannot draw overlay image due to missing data");
                    }
                    return;
                }

                final int overlayImageWidth = getOverlayImageWidth();
                final int overlayImageHeight = getOverlayImageHeight();

                if (isCurrentInvalidationCanceled()) {
                    return;
                }

                mOverlayImageCanvasHolder.prepareOverlayImageCanvas(overlayImageWidth, overlayImageHeight);

                // Re-read because invalidateOverlayImage may have replaced them since the earlier
                // checks.
                final WSIMapProjection projection = getProjection();
                final WSIMapCameraPosition cameraPosition = getCameraPosition();

                if (isCurrentInvalidationCanceled() || projection == null || projection.isReleased() ||
                        cameraPosition == null ||
                        !cameraPosition.isInitialized()) {
                    return;
                }

                mDelegate.drawOverlayImage(mOverlayImageCanvasHolder, projection, cameraPosition, this);

                // replace current overlay image
                if (isCurrentInvalidationCanceled()) {
                    return;
                }

                replaceCurrentOverlayImage();

                if (isCurrentInvalidationCanceled()) {
                    return;
                }

                mDelegate.doAfterDrawOverlayImage(this);
            } finally {
                // Runs on every return path, releasing projections superseded during this draw.
                releaseProjections();
            }
        }

        private void replaceCurrentOverlayImage() throws InterruptedException {
            // Takes the bitmap out of the holder so the next draw gets a new one.
            final Bitmap currentOverlayImageBitmap = mOverlayImageCanvasHolder.getOverlayImageBitmap();
            if (currentOverlayImageBitmap != null) {

                if (isCurrentInvalidationCanceled()) {
                    return;
                }

                final WSIMapProjection projection = getProjection();
                if (projection == null || projection.isReleased()) {
                    return;
                }

                // Centred and stretched over the projection's visible region; it starts nearly
                // invisible until the previous images are removed.
                final GroundOverlayOptions overlayImageOptions = new GroundOverlayOptions()
                        .anchor(0.5f, 0.5f)
                        .positionFromBounds(projection.getMapVisibleRegion())
                        .image(BitmapDescriptorFactory.fromBitmap(currentOverlayImageBitmap))
                        .transparency(IMAGE_TRANSITION_TRANSPARENCY);

                // Two-phase swap: wait until the UI thread has added the image, then schedule
                // removal of older images and wait again; either wait also ends on the notify from
                // cancelOverlayInvalidation.
                synchronized (mOverlayImageSyncObject) {
                    final Message updateOverlayImageMsg = Message.obtain();
                    updateOverlayImageMsg.what = MSG_UPDATE_OVERLAY_IMAGE;
                    updateOverlayImageMsg.obj = overlayImageOptions;

                    if (isCurrentInvalidationCanceled()) {
                        return;
                    }

                    mUiThreadHandler.sendMessage(updateOverlayImageMsg);

                    mOverlayImageSyncObject.wait();

                    if (isCurrentInvalidationCanceled()) {
                        return;
                    }

                    final Message removePrevImagesMsg = Message.obtain();
                    removePrevImagesMsg.what = MSG_REMOVE_PREV_OVERLAY_IMAGES;
                    mUiThreadHandler.sendMessageDelayed(removePrevImagesMsg, REMOVE_PREV_OVERLAY_IMAGES_DELAY);

                    mOverlayImageSyncObject.wait();
                }
            } else {
                if (MapConfigInfo.DEBUG) {
                    Log.e(mTag, "replaceCurrentOverlayImage :: current overy image is not available");
                }
            }
        }
    }

    /**
     * Given to the delegate in onAttached; each call posts a merged redraw request to the UI
     * thread unless destroyed.
     */
    interface ImageInvalidator {
        void invalidate();
    }

    /**
     * Passed to delegate callbacks on the worker thread so long drawing can poll for cancel or
     * interrupt.
     */
    interface ImageInvalidation {
        boolean isCanceled();
    }

    /**
     * Callback order: onAttached at construction; getProjection, onInvalidate and
     * onInvalidationCanceled on the request path; then on the worker, doBeforeDrawOverlayImage,
     * canDrawOverlayImage, drawOverlayImage with the holder whose getCanvas returns the prepared
     * canvas, and doAfterDrawOverlayImage after the swap step.
     */
    interface WSIMapGroundOverlayDelegate {
        void onAttached(ImageInvalidator invalidator);

        WSIMapProjection getProjection(WSIMapCameraPosition cameraPosition, int viewWidth);

        void onInvalidate();

        void onInvalidationCanceled();

        boolean canDrawOverlayImage();

        void doBeforeDrawOverlayImage(ImageInvalidation invalidation) throws InterruptedException;

        void drawOverlayImage(OverlayImageCanvasHolder overlayImageCanvasHolder,
                              WSIMapProjection projection, WSIMapCameraPosition cameraPosition,
                              ImageInvalidation invalidation) throws InterruptedException;

        void doAfterDrawOverlayImage(ImageInvalidation invalidation) throws InterruptedException;
    }
}
