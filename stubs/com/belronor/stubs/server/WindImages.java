// The wind images of the map's wind particles overlay (the SourceURL of each category of the
// configuration's "Wind Motion" overlay: /tiles/wind/surface.png and /tiles/wind/jetstream.png),
// which the app's WSIWindParticlesDataSource loads and decodes as a bitmap and hands to the particle
// renderer. Each image is computed at the time of the request from a small wind model.
//
// Form of the image: a PNG of WIDTH x HEIGHT pixels, 8 bit RGB (opaque), covering the whole globe in
// an equirectangular grid of one degree: column x is longitude -180 + x, row y is latitude 90 - y.
// Red carries the eastward (u) and green the northward (v) component of the wind, in the units of the
// overlay's WindArrowColor speeds (mph), as 128 + component / SCALE, clamped to 0..255 (so 128 is
// calm); blue is 0. The data source reads no header or other metadata.
package com.belronor.stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class WindImages {

	static final int WIDTH = 360;
	static final int HEIGHT = 181;
	/** Speed units per step of a channel. */
	static final float SCALE = 2f;

	/** A full turn of the field's direction takes a day. */
	private static final long TURN_MILLIS = 24L * 60 * 60 * 1000;

	private WindImages() {
	}

	/**
	 * The image of the layer named in the path ("surface.png" or "jetstream.png") at the time
	 * given; null for another name.
	 */
	static byte[] png(String name, long timeMillis) throws IOException {
		final boolean surface;
		if ("surface.png".equals(name)) {
			surface = true;
		} else if ("jetstream.png".equals(name)) {
			surface = false;
		} else {
			return null;
		}
		// The field turns by this angle over the day and its waves drift east with it.
		final double turn = 2 * Math.PI * (timeMillis % TURN_MILLIS) / TURN_MILLIS;
		final BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		final float[] wind = new float[2];
		for (int y = 0; y < HEIGHT; y++) {
			final double latitude = 90 - y;
			for (int x = 0; x < WIDTH; x++) {
				final double longitude = -180 + x;
				if (surface) {
					surface(latitude, longitude, turn, wind);
				} else {
					jetStream(latitude, longitude, turn, wind);
				}
				image.setRGB(x, y, (channel(wind[0]) << 16) | (channel(wind[1]) << 8));
			}
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The channel value of a wind component. */
	static int channel(float component) {
		return Math.max(0, Math.min(255, Math.round(128 + component / SCALE)));
	}

	/**
	 * Surface wind: easterly trades near the equator, westerlies in the middle latitudes, weaker
	 * winds near the poles (up to about 20 mph), with waves along each circle of latitude; the
	 * whole field turned by the angle.
	 */
	private static void surface(double latitude, double longitude, double turn, float[] wind) {
		final double phi = Math.toRadians(latitude);
		final double lambda = Math.toRadians(longitude);
		final double u = -18 * Math.cos(3 * phi) * Math.cos(phi);
		final double v = 7 * Math.sin(4 * lambda - turn) * Math.cos(phi);
		rotate(u, v, turn, wind);
	}

	/**
	 * Jet stream: a westerly band near 40 degrees north and south, strongest (about 140 mph) at its
	 * core, meandering north and south with waves that drift east over the day.
	 */
	private static void jetStream(double latitude, double longitude, double turn, float[] wind) {
		final double lambda = Math.toRadians(longitude);
		final double core = 40 + 8 * Math.sin(5 * lambda - turn);
		final double offset = (Math.abs(latitude) - core) / 9;
		final double band = Math.exp(-offset * offset);
		final double u = 140 * band;
		final double v = 45 * band * Math.cos(5 * lambda - turn) * Math.signum(latitude);
		wind[0] = (float) u;
		wind[1] = (float) v;
	}

	private static void rotate(double u, double v, double angle, float[] wind) {
		wind[0] = (float) (u * Math.cos(angle) - v * Math.sin(angle));
		wind[1] = (float) (u * Math.sin(angle) + v * Math.cos(angle));
	}
}
