/*
 * Wraps the EGL10 lifecycle for one GL thread. start() opens and initializes the default display,
 * asks the host view's chooser for a configuration and creates a context. createSurface() then
 * binds a window surface to that context and swap() presents frames. destroySurface() and finish()
 * undo these steps in reverse. The host view is held only weakly and each step checks that it is
 * still there; calls must come in the order start, createSurface, swap, destroySurface, finish.
 */
package com.belronor.android.framework.utils.opengl.view;

import android.opengl.GLUtils;
import android.util.Log;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * EGL work of the GL thread: the display and context ({@link #start()}), the window surface of
 * the host view's native window ({@link #createSurface()}), buffer swaps, and their release. All
 * calls come from the GL thread.
 */
class WSIEglHelper {

	private static final String TAG = "WSIEglHelper";

	/**
	 * EGL_CONTEXT_CLIENT_VERSION of EGL 1.4, which EGL10 lacks.
	 */
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	/**
	 * Weak, so the helper does not keep a detached view alive; every use goes through get() and
	 * handles null.
	 */
	private final WeakReference<IWSIGLViewInternal> mGLHostViewWeakRef;

	private EGL10 mEgl;
	private EGLDisplay mEglDisplay;
	private EGLSurface mEglSurface;
	private EGLContext mEglContext;

	/**
	 * The configuration chosen by the view's chooser in {@link #start()}; the GL thread passes it
	 * to the renderer.
	 */
	EGLConfig mEglConfig;

	WSIEglHelper(WeakReference<IWSIGLViewInternal> glHostViewWeakRef) {
		mGLHostViewWeakRef = glHostViewWeakRef;
	}

	/**
	 * Initializes EGL on the default display and creates the context. With the host view gone no
	 * configuration or context is made, and {@link #createSurface()} then fails.
	 *
	 * @throws RuntimeException if EGL cannot be initialized or the context cannot be created.
	 */
	void start() {
		mEgl = (EGL10) EGLContext.getEGL();

		mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		if (mEglDisplay == EGL10.EGL_NO_DISPLAY) {
			throw new RuntimeException("eglGetDisplay failed");
		}

		// eglInitialize writes the major and minor EGL version here; they are not read afterwards.
		final int[] version = new int[2];
		if (!mEgl.eglInitialize(mEglDisplay, version)) {
			throw new RuntimeException("eglInitialize failed");
		}

		final IWSIGLViewInternal view = mGLHostViewWeakRef.get();
		// A gone view leaves the context null, so the check below throws just as it does for a
		// failed eglCreateContext.
		if (view == null) {
			mEglConfig = null;
			mEglContext = null;
		} else {
			mEglConfig = view.getEGLConfigChooser().chooseConfig(mEgl, mEglDisplay);
			// A client version of 0 leaves the choice to EGL, which makes an OpenGL ES 1.x context.
			final int clientVersion = view.getEglContextClientVersion();
			final int[] attribList = (clientVersion != 0)
					? new int[] { EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL10.EGL_NONE }
					: null;
			mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, attribList);
		}

		if (mEglContext == null || mEglContext == EGL10.EGL_NO_CONTEXT) {
			mEglContext = null;
			throw new RuntimeException(formatEglError("createContext", mEgl.eglGetError()));
		}

		// A fresh start has no surface; createSurface must succeed before swap.
		mEglSurface = null;
	}

	/**
	 * Creates the window surface of the host view's native window, replacing any earlier one, and
	 * makes it and the context current.
	 *
	 * @return false if the surface cannot be created or made current, e.g. because the view or
	 *         its native window is gone; the GL thread then waits for a new surface.
	 */
	boolean createSurface() {
		// These checks catch a call before start() or after finish() has nulled the display, which
		// is a call-order error, so they throw instead of returning false.
		if (mEgl == null) {
			throw new RuntimeException("egl not initialized");
		}
		if (mEglDisplay == null) {
			throw new RuntimeException("eglDisplay not initialized");
		}
		if (mEglConfig == null) {
			throw new RuntimeException("mEglConfig not initialized");
		}

		// The old surface is released first: a native window can back only one EGL surface.
		destroySurfaceImp();

		final IWSIGLViewInternal view = mGLHostViewWeakRef.get();
		final Object nativeWindow = (view != null) ? view.getNativeWindow() : null;
		if (nativeWindow != null) {
			try {
				mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, nativeWindow, null);
			} catch (IllegalArgumentException e) {
				// Thrown when the native window is not a valid surface any more.
				Log.e(TAG, "eglCreateWindowSurface", e);
				mEglSurface = null;
			}
		} else {
			mEglSurface = null;
		}

		if (mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE) {
			// eglGetError reports and clears the last error of this thread, so it is read only
			// once here.
			final int error = mEgl.eglGetError();
			if (error == EGL10.EGL_BAD_NATIVE_WINDOW) {
				Log.e(TAG, "createWindowSurface returned EGL_BAD_NATIVE_WINDOW.");
			}
			return false;
		}

		// Making the surface and context current on this thread is what lets later GL calls and
		// swap() draw into it.
		if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
			logEglErrorAsWarning(TAG, "eglMakeCurrent", mEgl.eglGetError());
			return false;
		}

		return true;
	}

	/**
	 * @return the GL interface of the context.
	 */
	GL createGL() {
		// Valid only between start() and finish(); outside that span mEglContext is null.
		return mEglContext.getGL();
	}

	/**
	 * Displays the rendered frame.
	 *
	 * @return EGL10.EGL_SUCCESS, or the EGL error, e.g. EGL11.EGL_CONTEXT_LOST.
	 */
	int swap() {
		// A lost context surfaces here as an error code rather than an exception; the caller
		// decides what to rebuild.
		if (!mEgl.eglSwapBuffers(mEglDisplay, mEglSurface)) {
			return mEgl.eglGetError();
		}
		return EGL10.EGL_SUCCESS;
	}

	void destroySurface() {
		destroySurfaceImp();
	}

	/**
	 * Destroys the context and terminates EGL on the display; the surface should be destroyed
	 * first.
	 */
	void finish() {
		// Each handle is nulled after release, so a second finish() does nothing.
		if (mEglContext != null) {
			if (!mEgl.eglDestroyContext(mEglDisplay, mEglContext)) {
				logEglErrorAsWarning(TAG, "eglDestroyContext", mEgl.eglGetError());
			}
			mEglContext = null;
		}
		if (mEglDisplay != null) {
			mEgl.eglTerminate(mEglDisplay);
			mEglDisplay = null;
		}
	}

	static void logEglErrorAsWarning(String tag, String function, int error) {
		Log.w(tag, formatEglError(function, error));
	}

	static String formatEglError(String function, int error) {
		// GLUtils turns the numeric error into its EGL constant name for the message.
		return function + " failed: " + GLUtils.getEGLErrorString(error);
	}

	private void destroySurfaceImp() {
		if (mEglSurface != null && mEglSurface != EGL10.EGL_NO_SURFACE) {
			// The surface is released from the context before it is destroyed.
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
			mEglSurface = null;
		}
	}

}
