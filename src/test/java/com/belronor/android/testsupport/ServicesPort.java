package com.belronor.android.testsupport;

import com.belronor.stubs.server.LocalServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The port of the services the shipped app_config names (8089), for the tests that start the app
 * with that configuration: the local server of stubs/ on it, or a server of the test's own. Other
 * test runs on this machine may hold the port for a while, so both wait for it, up to a minute.
 */
public final class ServicesPort {

	/** The port of the services the shipped app_config names. */
	private static final int PORT = LocalServer.DEFAULT_PORT;

	private static final long WAIT_MILLIS = 60000;

	private ServicesPort() {
	}

	/** The local server of stubs/, started on the port. */
	public static LocalServer startLocalServer() throws Exception {
		final LocalServer server = new LocalServer(PORT);
		final long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (true) {
			try {
				server.start();
				return server;
			} catch (BindException be) {
				waitOrThrow(be, end);
			}
		}
	}

	/** A server bound to the port on the loopback address, not started: the caller adds its contexts. */
	public static HttpServer createHttpServer() throws Exception {
		final long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (true) {
			try {
				return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			} catch (BindException be) {
				waitOrThrow(be, end);
			}
		}
	}

	private static void waitOrThrow(BindException be, long end) throws IOException, InterruptedException {
		if (System.currentTimeMillis() > end) {
			throw be;
		}
		Thread.sleep(100);
	}
}
