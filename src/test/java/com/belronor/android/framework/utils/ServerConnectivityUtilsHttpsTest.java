package com.belronor.android.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belronor.android.framework.exception.ConnectionException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTPS through a local server whose certificate, for "localhost", is made for the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ServerConnectivityUtilsHttpsTest {

	private static final char[] PASSWORD = "changeit".toCharArray();

	@Rule
	public final TemporaryFolder mFolder = new TemporaryFolder();

	private KeyStore mKeyStore;
	private HttpsServer mServer;
	private SSLContext mPlatformDefault;

	private KeyStore createLocalhostKeyStore() throws Exception {
		final File keyStoreFile = new File(mFolder.getRoot(), "localhost.p12");
		final String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		final Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
				"-keysize", "2048", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(), "-storepass", "changeit",
				"-keypass", "changeit").redirectErrorStream(true).start();
		assertEquals(0, process.waitFor());
		final KeyStore keyStore = KeyStore.getInstance("PKCS12");
		final InputStream in = new FileInputStream(keyStoreFile);
		try {
			keyStore.load(in, PASSWORD);
		} finally {
			in.close();
		}
		return keyStore;
	}

	@Before
	public void startServer() throws Exception {
		mPlatformDefault = SSLContext.getDefault();
		mKeyStore = createLocalhostKeyStore();
		final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(mKeyStore, PASSWORD);
		final SSLContext serverContext = SSLContext.getInstance("TLS");
		serverContext.init(keyManagers.getKeyManagers(), null, null);

		mServer = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(serverContext));
		mServer.createContext("/text", new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				final byte[] body = "secure".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				final OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		mServer.start();
	}

	@After
	public void stopServer() {
		SSLContext.setDefault(mPlatformDefault);
		mServer.stop(0);
	}

	private String url(final String host) {
		return "https://" + host + ":" + mServer.getAddress().getPort() + "/text";
	}

	@Test
	public void aTrustedServerIsReadAndAnUntrustedOneIsAConnectionError() throws Exception {
		try {
			ServerConnectivityUtils.loadResourceAsString(url("localhost"), "UTF-8");
			fail();
		} catch (ConnectionException expected) {
			assertTrue(expected.getCause() instanceof SSLHandshakeException);
		}

		final TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(mKeyStore);
		final SSLContext trusting = SSLContext.getInstance("TLS");
		trusting.init(null, trustManagers.getTrustManagers(), null);
		SSLContext.setDefault(trusting);

		assertEquals("secure", ServerConnectivityUtils.loadResourceAsString(url("localhost"), "UTF-8"));
	}
}
