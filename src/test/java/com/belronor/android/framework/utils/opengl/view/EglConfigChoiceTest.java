package com.belronor.android.framework.utils.opengl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The configuration the GL views draw with: the first one EGL lists with exactly 8 bits per colour
 * and alpha and at least the depth asked for; none such is an error. The context is made for the
 * client version set on the view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class EglConfigChoiceTest {

	@Test
	public void theContextIsMadeForTheClientVersionSetOnANewView() {
		final WSIGLTextureView view = new WSIGLTextureView(RuntimeEnvironment.getApplication());
		try {
			assertEquals(2, view.getEglContextClientVersion());
			view.setEGLContextClientVersion(3);
			// what WSIEglHelper asks the view for when it creates the context
			assertEquals(3, view.getEglContextClientVersion());
		} finally {
			view.onDestroy();
		}
	}

	@Test
	public void theFirstExactColourMatchWithEnoughDepthIsChosen() {
		final EglConfig rgb565 = new EglConfig(5, 6, 5, 0, 16, 0);
		final EglConfig rgba8888NoDepth = new EglConfig(8, 8, 8, 8, 0, 0);
		final EglConfig rgba8888Depth24 = new EglConfig(8, 8, 8, 8, 24, 8);
		final EglConfig rgba8888Depth16 = new EglConfig(8, 8, 8, 8, 16, 0);
		final EGL10 egl = new ListingEgl(rgb565, rgba8888NoDepth, rgba8888Depth24, rgba8888Depth16);

		assertSame(rgba8888NoDepth, new WSISimpleEglConfigChooser(false).chooseConfig(egl, null));
		// With a depth buffer asked for, the first one having at least 16 bits wins, even a deeper one.
		assertSame(rgba8888Depth24, new WSISimpleEglConfigChooser(true).chooseConfig(egl, null));
	}

	@Test
	public void aDisplayWithoutAnExactColourMatchIsAnError() {
		// More colour bits than asked for do not match either.
		final EGL10 egl = new ListingEgl(new EglConfig(5, 6, 5, 0, 16, 0), new EglConfig(10, 10, 10, 2, 24, 8));
		try {
			new WSISimpleEglConfigChooser(true).chooseConfig(egl, null);
			fail("a configuration was chosen");
		} catch (IllegalArgumentException expected) {
			// no config chosen
		}
	}

	/**
	 * A configuration with the given red, green, blue, alpha, depth and stencil sizes.
	 */
	private static final class EglConfig extends EGLConfig {
		private final Map<Integer, Integer> mAttributes = new HashMap<>();

		EglConfig(int red, int green, int blue, int alpha, int depth, int stencil) {
			mAttributes.put(EGL10.EGL_RED_SIZE, red);
			mAttributes.put(EGL10.EGL_GREEN_SIZE, green);
			mAttributes.put(EGL10.EGL_BLUE_SIZE, blue);
			mAttributes.put(EGL10.EGL_ALPHA_SIZE, alpha);
			mAttributes.put(EGL10.EGL_DEPTH_SIZE, depth);
			mAttributes.put(EGL10.EGL_STENCIL_SIZE, stencil);
		}
	}

	/**
	 * An EGL whose eglChooseConfig lists the given configurations in order, as a display does for
	 * a spec of minimum sizes. Only the two calls a chooser makes are answered; the EGL10 interface
	 * itself is never initialized, since its constants reach into native code.
	 */
	private static final class ListingEgl implements EGL10 {
		private final List<EglConfig> mListed;

		ListingEgl(EglConfig... configs) {
			mListed = Arrays.asList(configs);
		}

		@Override
		public boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] configs, int size, int[] count) {
			if (configs != null) {
				for (int i = 0; i < Math.min(size, mListed.size()); i++) {
					configs[i] = mListed.get(i);
				}
			}
			count[0] = mListed.size();
			return true;
		}

		@Override
		public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
			final Integer size = ((EglConfig) config).mAttributes.get(attribute);
			if (size == null) {
				return false;
			}
			value[0] = size;
			return true;
		}

		@Override public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { throw new UnsupportedOperationException(); }
		@Override public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { throw new UnsupportedOperationException(); }
		@Override public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { throw new UnsupportedOperationException(); }
		@Override public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { throw new UnsupportedOperationException(); }
		@Override public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { throw new UnsupportedOperationException(); }
		@Override public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { throw new UnsupportedOperationException(); }
		@Override public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { throw new UnsupportedOperationException(); }
		@Override public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { throw new UnsupportedOperationException(); }
		@Override public EGLContext eglGetCurrentContext() { throw new UnsupportedOperationException(); }
		@Override public EGLDisplay eglGetCurrentDisplay() { throw new UnsupportedOperationException(); }
		@Override public EGLSurface eglGetCurrentSurface(int r) { throw new UnsupportedOperationException(); }
		@Override public EGLDisplay eglGetDisplay(Object n) { throw new UnsupportedOperationException(); }
		@Override public int eglGetError() { throw new UnsupportedOperationException(); }
		@Override public boolean eglInitialize(EGLDisplay d, int[] v) { throw new UnsupportedOperationException(); }
		@Override public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { throw new UnsupportedOperationException(); }
		@Override public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { throw new UnsupportedOperationException(); }
		@Override public String eglQueryString(EGLDisplay d, int n) { throw new UnsupportedOperationException(); }
		@Override public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { throw new UnsupportedOperationException(); }
		@Override public boolean eglReleaseThread() { throw new UnsupportedOperationException(); }
		@Override public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { throw new UnsupportedOperationException(); }
		@Override public boolean eglTerminate(EGLDisplay d) { throw new UnsupportedOperationException(); }
		@Override public boolean eglWaitGL() { throw new UnsupportedOperationException(); }
		@Override public boolean eglWaitNative(int e, Object b) { throw new UnsupportedOperationException(); }
	}
}
