package com.belronor.android.framework.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads raw resources and files whole. {@link #init(Context)} is called once at start; files named
 * without a directory are then the application's own private files.
 */
public final class IOUtils {

	private static final int BUFFER_SIZE = 8 * 1024;
	private static final String UTF_8 = "UTF-8";

	private static Context sAppContext;

	private IOUtils() {
	}

	public static synchronized void init(final Context context) {
		sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Text of a raw resource, read as UTF-8.
	 */
	public static String readRawResourceAsString(final Resources resources, final int rawId) throws IOException {
		final InputStream in;
		try {
			in = resources.openRawResource(rawId);
		} catch (Resources.NotFoundException nfe) {
			throw new IOException("No raw resource " + rawId, nfe);
		}
		try {
			return new String(readAll(in), UTF_8);
		} finally {
			in.close();
		}
	}

	/**
	 * Image of a raw resource; null when the resource is not an image.
	 */
	public static Bitmap readRawResourceAsBitmap(final Resources resources, final int rawId) {
		final InputStream in = resources.openRawResource(rawId);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * All bytes of a file; a name without a directory is one of the application's private files.
	 */
	public static byte[] readBytes(final String filePath) throws IOException {
		File file = new File(filePath);
		final Context context;
		synchronized (IOUtils.class) {
			context = sAppContext;
		}
		if (context != null && file.getParent() == null) {
			file = context.getFileStreamPath(filePath);
		}
		final InputStream in = new FileInputStream(file);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	static byte[] readAll(final InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream(BUFFER_SIZE);
		final byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	static void closeQuietly(final java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ioe) {
				// nothing more to do
			}
		}
	}
}
