// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging. It contacts no
// server: register hands out a registration id made on the device, the same one for the whole
// process, and throws IOException once closed, as the real one does.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static String sRegistrationId;

	private boolean mClosed;

	private GoogleCloudMessaging() {
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		// A new object each call, while the SDK shares one instance, so close affects only this
		// one.
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		if (mClosed) {
			throw new IOException("GoogleCloudMessaging is closed");
		}
		if ((senderIds == null) || (senderIds.length == 0)) {
			throw new IllegalArgumentException("No sender id given");
		}
		synchronized (GoogleCloudMessaging.class) {
			if (sRegistrationId == null) {
				sRegistrationId = "local-" + UUID.randomUUID();
			}
			return sRegistrationId;
		}
	}

	public void close() {
		mClosed = true;
	}
}
