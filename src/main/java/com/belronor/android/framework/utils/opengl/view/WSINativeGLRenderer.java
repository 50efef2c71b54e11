package com.belronor.android.framework.utils.opengl.view;

import android.content.Context;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL renderer which is responsible for drawing part which is done in
 * native code this class will contain both native and java code of drawing
 * framework and will try to decide correct time to do so.
 */
public class WSINativeGLRenderer implements IWSIGLRenderer {

	private static final String RendererLibrary = "glrenderer";

	// Load the renderer library
	static {
		// Loaded once per class load; a missing library fails the first use of this class.
		System.loadLibrary(RendererLibrary);
	}

	/**
	 * Initialize New Rendere instance
	 * 
	 * @param context
	 *            - Context where it will be attached
	 */
	public WSINativeGLRenderer(Context context) {
		mHelper = new WSIJniHelper(context);
		// The JNI helper is made first so its native side exists before the renderer instance.
		mNativeHandle = newNativeInstance();
	}

	@Override
	public void onDestroy() {
		// After this the handle is stale and no other method may be called.
		deleteNativeInstance(mNativeHandle);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		surfaceCreated(mNativeHandle);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		surfaceChanged(mNativeHandle, width, height);
	}

	@Override
	public void onSurfaceLost() {
		surfaceLost(mNativeHandle);
	}

	@Override
	public void onDrawFrame(GL10 gl, long advance) {
		drawFrame(mNativeHandle, advance);
	}

	/**
	 * Register Drawable to be rendered on each frame framework will decide than
	 * to draw and when to draw you can add new drawable at anytime to the
	 * renderer
	 * 
	 * @param aDrawable
	 *            - new drawable to be rendered
	 */
	public void addDrawable(WSIGLDrawable aDrawable) {
		// Drawables are passed to native code by handle only; the Java object is not kept here.
		addDrawable(mNativeHandle, aDrawable.getNativeDrawable());
	}

	/**
	 * Unregister Drawable from the renderer so it is no longer drawn on each
	 * frame.
	 * 
	 * @param aDrawable
	 *            - drawable to be removed
	 */
	public void removeDrawable(WSIGLDrawable aDrawable) {
		removeDrawable(mNativeHandle, aDrawable.getNativeDrawable());
	}

	/**
	 * JNI helper created for the native side of the renderer
	 */
	private WSIJniHelper mHelper;

	/**
	 * Handle of the native renderer instance returned by newNativeInstance()
	 */
	private long mNativeHandle;

	// ------------------------------------------------------------------------------------
	// NDK Bridge ( Class <-> JNI )
	// ------------------------------------------------------------------------------------
	private native long newNativeInstance();

	private native void deleteNativeInstance(long aHandle);

	private native void surfaceCreated(long aHandle);

	private native void surfaceChanged(long aHandle, int aWidth, int aHeight);

	private native void surfaceLost(long aHandle);

	private native void drawFrame(long aHandle, long aAdvance);

	private native void addDrawable(long aHandle, long aNativeDrawable);

	private native void removeDrawable(long aHandle, long aNativeDrawable);
	// ------------------------------------------------------------------------------------
}
