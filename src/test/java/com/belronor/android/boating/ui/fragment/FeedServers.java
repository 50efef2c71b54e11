package com.belronor.android.boating.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.intellicast.R;
import com.belronor.stubs.server.LocalServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/**
 * The feed servers of the screen tests on the port the shipped configuration names (8089): the
 * local server, or one that answers 503 to every request, as a server that is down; and the main
 * activity's tab bar.
 */
final class FeedServers {

	private static final int SERVICES_PORT = 8089;

	private LocalServer mServer;
	private HttpServer mFailingServer;

	String startLocalServer() throws Exception {
		mServer = new LocalServer(SERVICES_PORT);
		// other test runs on this machine may hold the port for a while
		for (int attempt = 1;; attempt++) {
			try {
				mServer.start();
				return mServer.getBaseUrl();
			} catch (BindException be) {
				if (attempt == 120) {
					throw be;
				}
				Thread.sleep(500);
			}
		}
	}

	void startFailingServer() throws Exception {
		for (int attempt = 1;; attempt++) {
			try {
				mFailingServer = HttpServer.create(
						new InetSocketAddress(InetAddress.getLoopbackAddress(), SERVICES_PORT), 0);
				break;
			} catch (BindException be) {
				if (attempt == 120) {
					throw be;
				}
				Thread.sleep(500);
			}
		}
		mFailingServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
			}
		});
		mFailingServer.start();
	}

	void stopFailingServer() {
		if (mFailingServer != null) {
			mFailingServer.stop(0);
			mFailingServer = null;
		}
	}

	void stopAll() {
		stopFailingServer();
		if (mServer != null) {
			mServer.stop();
			mServer = null;
		}
	}

	/** Runs the main looper until the condition holds, while a feed downloads on its worker. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		final long end = System.currentTimeMillis() + 20000;
		while (true) {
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
			if (text != null && name.contentEquals(text.getText())) {
				return tabs.getChildAt(i);
			}
		}
		throw new AssertionError("no tab " + name);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
