package com.belronor.android.framework.utils.opengl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.belronor.android.framework.utils.IOUtils;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.opengl.WSIGLUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class to setup native resource managment for JNI (AKA as JNI helper)
 * @class WSIJniHelper
 */
class WSIJniHelper {

	private final String TAG = this.getClass().getSimpleName();

	public WSIJniHelper(Context context) {
		mContext = context;
		initNativeInstance();
	}

	/*
	 * Get code which is stored as raw file
	 */
	protected String getTextRawResource(String aResourceName) {

		// A missing resource gives id -1, and the read then fails.
		int rawId = ResourceUtils.getRawResourceId(aResourceName, mContext, -1);
		Log.d(TAG, "getTextRawResource: " + aResourceName + " ID: " + rawId);

		try {
			return IOUtils.readRawResourceAsString(mContext.getResources(),
					rawId);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Read failures yield an empty string rather than an exception.
		return "";
	}

	/*
	 * Push bitmap data to OpenGL as Texture Data
	 */
	protected int[] createTexture(String aTextureName) {

		int rawId = ResourceUtils.getRawResourceId(aTextureName, mContext, -1);
		Log.d(TAG, "createTexture: " + aTextureName + " ID: " + rawId);

		final InputStream is = mContext.getResources().openRawResource(rawId);

		BufferedInputStream bis = new BufferedInputStream(is, 16 * 1024);
		// must be null if decodeStream doesn't return bitmap
		Bitmap bitmap = BitmapFactory.decodeStream(bis);
		try {
			bis.close();
		} catch (IOException ioe) {
			Log.e(TAG, "createTexture :: failed to close bitmap input streem",
					ioe);
		}

		if (bitmap == null) {
			// Undecodable data fails here, before any texture name is generated.
			throw new IllegalArgumentException("Bitmap is not set");
		}
		int[] ret = new int[6];
		// texture id
		int[] parameters = new int[1];

		GLES20.glGenTextures(1, parameters, 0);

		ret[0] = parameters[0];
		ret[1] = bitmap.getWidth();
		ret[2] = bitmap.getHeight();
		ret[3] = GLUtils.getInternalFormat(bitmap);
		ret[4] = GLUtils.getType(bitmap);
		ret[5] = 0;

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ret[0]);

		// Use 4-byte unpack alignment for RGBA/unsigned byte or power-of-two
		// textures, otherwise fall back to 1-byte alignment
		if ((ret[3] == GLES20.GL_RGBA && ret[4] == GLES20.GL_UNSIGNED_BYTE)
				|| (WSIGLUtils.getNextPowerOfTwo(ret[1]) == ret[1] && WSIGLUtils
						.getNextPowerOfTwo(ret[2]) == ret[2])) {
			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
		} else {
			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		}

		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		WSIGLUtils.checkGLError(TAG, "createTexture :: failed to set data",
				this);

		// The pixels already live in GL, so the bitmap can be freed; it is unusable afterwards.
		bitmap.recycle();

		return ret;
	}

	/*
	 * Create the native counterpart of this helper
	 */
	private native void initNativeInstance();

	private Context mContext;

}
