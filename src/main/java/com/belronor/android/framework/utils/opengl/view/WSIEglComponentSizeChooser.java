/*
 * Picks an EGL frame buffer configuration for OpenGL ES 2.0 rendering in two steps. First,
 * eglChooseConfig narrows the list using the sizes as minimums. Then a scan keeps the first
 * configuration whose colour channels match exactly. A failure at any step throws
 * IllegalArgumentException instead of returning null.
 */
package com.belronor.android.framework.utils.opengl.view;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses the first EGL configuration, in the order EGL lists them, whose red, green, blue and
 * alpha sizes equal the requested ones and whose depth and stencil sizes are at least the
 * requested ones.
 */
public class WSIEglComponentSizeChooser implements IWSIEglConfigChooser {

	/**
	 * EGL_OPENGL_ES2_BIT of EGL 1.4, which EGL10 lacks; the GL views render with OpenGL ES 2.0.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;

	private final int mRedSize;
	private final int mGreenSize;
	private final int mBlueSize;
	private final int mAlphaSize;
	private final int mDepthSize;
	private final int mStencilSize;

	/**
	 * Minimum sizes for eglChooseConfig, which returns every configuration with at least these
	 * sizes; the exact colour match is picked from them.
	 */
	private final int[] mConfigSpec;

	/**
	 * Scratch out-parameter reused by every eglGetConfigAttrib query, so one instance must not be
	 * used by two threads at once.
	 */
	private final int[] mValue = new int[1];

	public WSIEglComponentSizeChooser(int redSize, int greenSize, int blueSize, int alphaSize,
			int depthSize, int stencilSize) {
		mRedSize = redSize;
		mGreenSize = greenSize;
		mBlueSize = blueSize;
		mAlphaSize = alphaSize;
		mDepthSize = depthSize;
		mStencilSize = stencilSize;
		// Attribute and value pairs closed by EGL_NONE, which EGL needs to find the end of the
		// list.
		mConfigSpec = new int[] {
				EGL10.EGL_RED_SIZE, redSize,
				EGL10.EGL_GREEN_SIZE, greenSize,
				EGL10.EGL_BLUE_SIZE, blueSize,
				EGL10.EGL_ALPHA_SIZE, alphaSize,
				EGL10.EGL_DEPTH_SIZE, depthSize,
				EGL10.EGL_STENCIL_SIZE, stencilSize,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE };
	}

	/**
	 * @throws IllegalArgumentException if no configuration matches.
	 */
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// The first call only counts the matching configurations.
		final int[] numConfig = new int[1];
		if (!egl.eglChooseConfig(display, mConfigSpec, null, 0, numConfig)) {
			throw new IllegalArgumentException("eglChooseConfig failed");
		}
		final int numConfigs = numConfig[0];
		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}
		// The second call fills an array sized by the count the first one wrote.
		final EGLConfig[] configs = new EGLConfig[numConfigs];
		if (!egl.eglChooseConfig(display, mConfigSpec, configs, numConfigs, numConfig)) {
			throw new IllegalArgumentException("eglChooseConfig#2 failed");
		}
		final EGLConfig config = chooseConfig(egl, display, configs);
		if (config == null) {
			throw new IllegalArgumentException("No config chosen");
		}
		return config;
	}

	private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		// Depth and stencil are checked first, as minimums, so the four colour queries run only
		// for configs that can pass. Example: for 5,6,5,0 colour with 16 depth, eglChooseConfig
		// also lists 8,8,8,8 configs because they meet the minimums, and this scan skips them in
		// favour of a 565 one.
		for (EGLConfig config : configs) {
			final int depth = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
			final int stencil = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
			if ((depth >= mDepthSize) && (stencil >= mStencilSize)) {
				final int red = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
				final int green = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
				final int blue = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
				final int alpha = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
				if ((red == mRedSize) && (green == mGreenSize) && (blue == mBlueSize) && (alpha == mAlphaSize)) {
					return config;
				}
			}
		}
		return null;
	}

	private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
		// A failed query yields the default 0, which fails any positive requested size.
		if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
			return mValue[0];
		}
		return defaultValue;
	}

}
