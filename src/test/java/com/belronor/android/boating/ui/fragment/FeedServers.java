/*
 * Shared helpers for the main-activity tests. An instance owns up to two servers on the configured
 * port. The test starts and stops them, and because both bind the same port only one may run at a
 * time. waitFor lets results from worker threads reach the views by alternating main-looper idling
 * with short real sleeps until a condition holds or twenty seconds pass. tab finds a tab bar item
 * by its visible label.
 */
package com.belronor.android.boating.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.intellicast.R;
import com.belronor.android.testsupport.ServicesPort;
import com.belronor.stubs.server.LocalServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * The feed servers of the screen tests on the port the shipped configuration names (8089): the
 * local server, or one that answers 503 to every request, as a server that is down; and the main
 * activity's tab bar.
 */
final class FeedServers {

	private LocalServer mServer;
	private HttpServer mFailingServer;

	String startLocalServer() throws Exception {
		mServer = ServicesPort.startLocalServer();
		return mServer.getBaseUrl();
	}

	void startFailingServer() throws Exception {
		mFailingServer = ServicesPort.createHttpServer();
		mFailingServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// A length of -1 tells HttpExchange there is no response body; closing ends the
				// exchange so the client sees a bare 503.
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
			}
		});
		mFailingServer.start();
	}

	void stopFailingServer() {
		if (mFailingServer != null) {
			// stop(0) does not wait for open exchanges; nulling the field makes a second call do
			// nothing.
			mFailingServer.stop(0);
			mFailingServer = null;
		}
	}

	void stopAll() {
		// Either server may never have been started; each stop is skipped when its field is null.
		stopFailingServer();
		if (mServer != null) {
			mServer.stop();
			mServer = null;
		}
	}

	/** Runs the main looper until the condition holds, while a feed downloads on its worker. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, because the feed is fetched on a real worker thread:
		// with sleeps of 50 ms that is at most about 400 polls.
		final long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling before each check lets results posted to the main thread reach the views
			// before the condition reads them.
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	/** The main activity's tab bar item of the tab named so. */
	static View tab(Activity main, String name) {
		final ViewGroup tabs = (ViewGroup) main.findViewById(R.id.navigation_bar_content_holder);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			final TextView text = (TextView) tabs.getChildAt(i).findViewById(R.id.navigation_bar_item_text);
			// contentEquals compares with the CharSequence directly; items without a text view are
			// skipped.
			if (text != null && name.contentEquals(text.getText())) {
				return tabs.getChildAt(i);
			}
		}
		throw new AssertionError("no tab " + name);
	}

	static void idle() {
		// Runs only the main-looper tasks already due, without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
