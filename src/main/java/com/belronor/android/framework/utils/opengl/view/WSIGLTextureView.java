/*
 * Hosts OpenGL ES rendering in a TextureView, driven by a separate WSIGLThread. Construction sets
 * client version 2, a non-opaque view, a surface listener, a WSISimpleEglConfigChooser and a
 * WSINativeGLRenderer. It then starts the thread, which receives this view as IWSIGLViewInternal
 * through a weak reference. GLTextureListener stores the SurfaceTexture and forwards creation,
 * resizes and destruction to the thread. Drawable changes travel as pooled runnables queued onto
 * the GL thread, and the caller blocks until each one notifies. Detaching exits the thread,
 * reattaching starts a new one, and onDestroy exits the thread and releases the pool.
 */
package com.belronor.android.framework.utils.opengl.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.lang.ref.WeakReference;

/**
 * A view container where OpenGL ES graphics can be drawn on, using TextureView.
 * Uses {@link com.belronor.android.framework.utils.opengl.view.WSISimpleEglConfigChooser} for the
 * EGLConfig configuration. Default EGL context client version is 2.
 *
 */
public class WSIGLTextureView extends TextureView implements IWSIGLView, IWSIGLViewInternal {
	private static final String TAG = "WSIGLTextureView";
	private static final int ADD_REMOVE_RUNNABLE_INSTANCES_POOL_SIZE = 5;
	private static final int FRAME_SKIP = 2;
	private static final float[] EYE_POSITION = {0f, 0f, 1f};
	private static final float[] UP_VECTOR = {0f, 1.0f, 0, 0f};
	private static final float[] LOOK_AT_VECTOR = {0f, 0f, -1f, 0f};

	/**
	 * Set on detach and read on the next attach. It starts false, so the first attach keeps the
	 * thread started in init.
	 */
	private boolean mDetached;

	private IWSIEglConfigChooser mEGLConfigChooser;
	private int mEGLContextClientVersion;

	private WSINativeGLRenderer mRenderer;

	private boolean mPreserveEGLContextOnPause;

	private WSIGLThread mGLThread;

	private SurfaceTexture mSurfaceTexture;

	private final float[] mProjectionMatrix = new float[16];
	private final float[] mViewMatrix = new float[16];
	private final float[] mMVPMatrix = new float[16];
	/**
	 * The GL thread receives this weak reference, so the thread alone does not keep the view
	 * reachable.
	 */
	private final WeakReference<IWSIGLViewInternal> mThisWeakRef = new WeakReference<IWSIGLViewInternal>(this);
	private int mDebugFlags;
	/**
	 * Pool of reusable add/remove runnables, built with ADD_REMOVE_RUNNABLE_INSTANCES_POOL_SIZE.
	 * It is released in onDestroy, after which drawable calls are ignored.
	 */
	private InstancesPool<AddRemoveDrawableRunnable> mAddRemoveDrawableRunnableInstancesPool;

	public WSIGLTextureView(final Context context) {
		super(context);
		init();
	}

	public WSIGLTextureView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mEGLContextClientVersion = 2;

		setOpaque(false);

		final GLTextureListener glTextureListener = new GLTextureListener();
		setSurfaceTextureListener(glTextureListener);

		// Must run before mGLThread is assigned below, because setEGLConfigChooser throws once a
		// GL thread exists.
		setEGLConfigChooser(new WSISimpleEglConfigChooser(false));

		mRenderer = new WSINativeGLRenderer(getContext());

		if (mEGLConfigChooser == null) {
			mEGLConfigChooser = new WSISimpleEglConfigChooser(true);
		}

		// The thread starts before any surface exists; the surface arrives later through
		// GLTextureListener.
		mGLThread = new WSIGLThread(mThisWeakRef, FRAME_SKIP);
		mGLThread.start();

		mAddRemoveDrawableRunnableInstancesPool
				= InstancesPoolFactory.createInstancesPool(
					ADD_REMOVE_RUNNABLE_INSTANCES_POOL_SIZE,
					new AddRemoveDrawableRunnableInstancesPoolDelegateImpl()
				);
	}

	/**
	 * Control whether the EGL context is preserved when the WSIGLTextureView is paused and
	 * resumed.<br>
	 * If set to true, then the EGL context may be preserved when the WSIGLTextureView is paused.<br>
	 * If set to false, then the EGL context will not be preserved
	 * <br><br>
	 * <p/>
	 * Defaults to false.
	 *
	 * @param preserveOnPause
	 */
	public void setPreserveEGLContextOnPause(final boolean preserveOnPause) {
		mPreserveEGLContextOnPause = preserveOnPause;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean getPreserveEGLContextOnPause() {
		return mPreserveEGLContextOnPause;
	}

	/**
	 * Set the version of EGL context client. The GL thread reads it when it creates the EGL
	 * context, once the view has its surface, so it is set before the view is shown.
	 * Defaults to 2.
	 *
	 * @param version
	 */
	public void setEGLContextClientVersion(final int version) {
		mEGLContextClientVersion = version;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mDetached && (mRenderer != null)) {
			// Carries the old thread's render mode over to the new thread. 1 is the starting value
			// here and is not passed on.
			int renderMode = 1;
			if (mGLThread != null) {
				renderMode = mGLThread.getRenderMode();
			}
			// A fresh thread is needed because onDetachedFromWindow asked the previous one to
			// exit.
			mGLThread = new WSIGLThread(mThisWeakRef, FRAME_SKIP);
			if (renderMode != 1) {
				mGLThread.setRenderMode(renderMode);
			}
			mGLThread.start();
		}
		mDetached = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mGLThread != null) {
			// Stops the GL thread before the view leaves the window; onAttachedToWindow builds a
			// replacement.
			mGLThread.requestExitAndWait();
		}
		mDetached = true;
		super.onDetachedFromWindow();
	}

	/**
	 * Throws once any GL thread exists, so setEGLConfigChooser can only succeed in init, before
	 * the thread is created.
	 */
	private void checkRenderThreadState() {
		if (mGLThread != null) {
			throw new IllegalStateException("setRenderer has already been called for this instance.");
		}
	}

	/**
	 * Install a custom WSIEglConfigChooser.
	 * <p>
	 * Must be called before the GL thread is created.
	 *
	 * @param configChooser
	 * @see #WSIGLTextureView(android.content.Context)
	 * @see #WSIGLTextureView(android.content.Context, android.util.AttributeSet)
	 * @see com.belronor.android.framework.utils.opengl.view.WSISimpleEglConfigChooser
	 */
	private void setEGLConfigChooser(final IWSIEglConfigChooser configChooser) {
		checkRenderThreadState();
		mEGLConfigChooser = configChooser;
	}

	@Override
	public void onPause() {
		// Delegates to the GL thread. This call and the other mGLThread calls below must not be
		// made after onDestroy, which sets mGLThread to null.
		mGLThread.onPause();
	}

	@Override
	public void onResume() {
		mGLThread.onResume();
	}

	@Override
	public void onDestroy() {
		if(mGLThread != null) {
			mGLThread.requestExitAndWait();
			mGLThread = null;
		}

		// After release, addDrawable and removeDrawable return without doing anything because they
		// check isReleased.
		mAddRemoveDrawableRunnableInstancesPool.release();
	}

	@Override
	public int getRenderMode() {
		return mGLThread.getRenderMode();
	}

	@Override
	public void setRenderMode(final int renderMode) {
		mGLThread.setRenderMode(renderMode);
	}

	@Override
	public void requestRender() {
		mGLThread.requestRender();
	}

	@Override
	public void queueEvent(final Runnable r) {
		mGLThread.queueEvent(r);
	}

	@Override
	public void setDebugFlags(final int debugFlags) {
		mDebugFlags = debugFlags;
	}

	@Override
	public int getDebugFlags() {
		return mDebugFlags;
	}

    @Override
    public void addDrawable(final WSIGLDrawable drawable) {
        if(drawable != null && !mAddRemoveDrawableRunnableInstancesPool.isReleased()) {
			// Blocks until the GL thread has processed the event
			final AddRemoveDrawableRunnable event = mAddRemoveDrawableRunnableInstancesPool.takeInstance();
			// The pooled runnable carries the drawable, this view and add=true to the GL thread.
			event.initialize(drawable, this, true);
			// The monitor is taken before queueing, so the GL thread's notifyAll in run() cannot
			// happen until wait() has released it. Without this, the wake-up could come first and
			// the caller would wait forever.
			synchronized (event) {
				queueEvent(event);
				try {
					event.wait();
				} catch(InterruptedException e) {
					// On interrupt, the caller returns without knowing whether the GL thread has
					// applied the change yet.
					Log.e(TAG, "addDrawable: interrupted while waiting for event", e);
				}
			}
        }
	}

	/**
	 * Same hand-off as addDrawable, with add=false.
	 */
	@Override
	public void removeDrawable(final WSIGLDrawable drawable) {
		if(drawable != null && !mAddRemoveDrawableRunnableInstancesPool.isReleased()) {
			// Blocks until the GL thread has processed the event
			final AddRemoveDrawableRunnable event = mAddRemoveDrawableRunnableInstancesPool.takeInstance();
			event.initialize(drawable, this, false);
			synchronized(event) {
				queueEvent(event);
				try {
					event.wait();
				} catch(InterruptedException e) {
					Log.e(TAG, "removeDrawable: interrupted while waiting for event", e);
				}
			}
		}
	}

	@Override
	public IWSIEglConfigChooser getEGLConfigChooser() {
		return mEGLConfigChooser;
	}

	@Override
	public Object getNativeWindow() {
		// Null until onSurfaceTextureAvailable stores the texture.
		return mSurfaceTexture;
	}

	@Override
	public int getEglContextClientVersion() {
		return mEGLContextClientVersion;
	}

	@Override
	public IWSIGLRenderer getRenderer() {
		return mRenderer;
	}

	class GLTextureListener implements TextureView.SurfaceTextureListener {
		@Override
		public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width, final int height) {
			// Stored before the thread is notified, so getNativeWindow returns this texture from
			// then on.
			mSurfaceTexture = surfaceTexture;
			mGLThread.surfaceCreated();
			// The initial size is reported right after creation, because the available callback
			// carries it.
			mGLThread.onWindowResize(width, height);
		}

		@Override
		public void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, final int width, final int height) {
			mSurfaceTexture = surfaceTexture;
			mGLThread.onWindowResize(width, height);
		}

		@Override
		public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
			mGLThread.surfaceDestroyed();
			// Returning true tells TextureView to release the SurfaceTexture itself after this
			// callback.
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(final SurfaceTexture surface) {

		}
	}

    /**
     * Tells the pool how to build a fresh runnable and how to clear one that is handed back.
     */
    private static class AddRemoveDrawableRunnableInstancesPoolDelegateImpl implements InstancesPoolDelegate<AddRemoveDrawableRunnable> {
        private static final String POOL_NAME = "AddRemoveDrawableRunnableInstancesPool";

        @Override
        public AddRemoveDrawableRunnable createInstance() {
            return new AddRemoveDrawableRunnable();
        }

        @Override
        public void restoreInstanceInitialState(final AddRemoveDrawableRunnable instance) {
            instance.restoreInitialState();
        }

        @Override
        public String getInstancesPoolName() {
            return POOL_NAME;
        }
    }

    private static class AddRemoveDrawableRunnable implements Runnable {
		private boolean mAdd;
        private WSIGLDrawable mDrawable;
        private WSIGLTextureView mView;

        @Override
        public void run() {
            // The finally block wakes the waiting caller and returns the runnable to the pool even
            // if the renderer throws.
            try {
                if(mAdd) {
                    mView.mRenderer.addDrawable(mDrawable);
				} else {
					mView.mRenderer.removeDrawable(mDrawable);
				}
            } finally {
				// Wake up the caller waiting in addDrawable/removeDrawable
				synchronized(this) {
					notifyAll();
				}
				// Hands the instance back to the pool for reuse by later add/remove calls.
				mView.mAddRemoveDrawableRunnableInstancesPool.notifyInstanceNotInUse(this);
            }
        }

		private void initialize(final WSIGLDrawable drawable, final WSIGLTextureView view, final boolean add) {
			mDrawable = drawable;
			mView = view;
			mAdd = add;
		}

		/**
		 * Drops the drawable and view references so an idle pooled runnable holds neither.
		 */
		private void restoreInitialState() {
			mDrawable = null;
			mView = null;
			mAdd = false;
		}
    }
}
