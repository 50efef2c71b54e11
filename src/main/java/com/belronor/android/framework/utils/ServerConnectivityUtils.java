/*
 * Every GET runs through one generic method that checks the status and hands the body stream to a
 * BodyReader. The reader turns the body into a string, bytes, a bitmap or SAX events. POSTs send a
 * UTF-8 form and return the closed response for its status. Both use a single lazily built client
 * whose pool, timeouts and HTTPS socket factory are set once and then shared by all threads. The
 * body stream and the response are closed, and on I/O failure the request is aborted, before each
 * method returns. isNetworkAvailable and getConnectionType ask the platform about the active
 * network instead.
 */
package com.belronor.android.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import com.belronor.android.framework.exception.BitmapCorruptedException;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.HttpHost;
import org.apache.http.protocol.HttpContext;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * All HTTP exchanges of the application go through here: GET of text, bytes, images and XML (the
 * XML streamed into a SAX handler, optionally gzip compressed), and form POSTs. One client with a
 * pool of connections is shared by all threads. A GET whose answer is not 2xx, and any I/O
 * failure, ends in a {@link ConnectionException}.
 */
public final class ServerConnectivityUtils {

	/**
	 * The connect timeout also bounds the wait for a free pooled connection
	 * (setConnectionRequestTimeout below). The socket timeout bounds each wait for data, not the
	 * whole download.
	 */
	private static final int CONNECT_TIMEOUT_MS = 30000;
	private static final int SOCKET_TIMEOUT_MS = 30000;
	/**
	 * With 6 connections per route, a seventh concurrent request to the same host waits for one to
	 * be released, for up to CONNECT_TIMEOUT_MS. If none frees up, it fails as an I/O error, which
	 * ends as ConnectionException.
	 */
	private static final int MAX_CONNECTIONS = 20;
	private static final int MAX_CONNECTIONS_PER_ROUTE = 6;
	private static final int VALIDATE_AFTER_INACTIVITY_MS = 100;
	private static final int BUFFER_SIZE = 8 * 1024;
	private static final String UTF_8 = "UTF-8";

	/**
	 * Built on first use by getHttpClient and never closed, so it lives as long as the process and
	 * is used by all threads.
	 */
	private static CloseableHttpClient sHttpClient;

	private ServerConnectivityUtils() {
	}

	/**
	 * Synchronized so that two threads racing on first use cannot build two clients with two
	 * separate pools.
	 */
	private static synchronized CloseableHttpClient getHttpClient() {
		if (sHttpClient == null) {
			// httpclient's own TLS socket factory is not used: older copies of some of its classes
			// that the platform carries (e.g. the host name verifiers) lack what it needs
			final Registry<ConnectionSocketFactory> socketFactories = RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory())
					.register("https", new TlsConnectionSocketFactory())
					.build();
			final PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
					socketFactories);
			connectionManager.setMaxTotal(MAX_CONNECTIONS);
			connectionManager.setDefaultMaxPerRoute(MAX_CONNECTIONS_PER_ROUTE);
			// a kept connection the server has closed meanwhile is found stale before it is reused,
			// or a POST sent on it fails
			connectionManager.setValidateAfterInactivity(VALIDATE_AFTER_INACTIVITY_MS);
			final RequestConfig requestConfig = RequestConfig.custom()
					.setConnectTimeout(CONNECT_TIMEOUT_MS)
					.setConnectionRequestTimeout(CONNECT_TIMEOUT_MS)
					.setSocketTimeout(SOCKET_TIMEOUT_MS)
					.build();
			sHttpClient = HttpClients.custom()
					.setConnectionManager(connectionManager)
					.setDefaultRequestConfig(requestConfig)
					.build();
		}
		return sHttpClient;
	}

	/**
	 * HTTPS connections on the sockets of the platform's default TLS context; the TLS layer checks
	 * that the server's certificate is trusted and names the host.
	 */
	private static final class TlsConnectionSocketFactory implements LayeredConnectionSocketFactory {

		@Override
		public Socket createSocket(final HttpContext context) throws IOException {
			return new Socket();
		}

		@Override
		public Socket connectSocket(final int connectTimeout, final Socket socket, final HttpHost host,
				final InetSocketAddress remoteAddress, final InetSocketAddress localAddress, final HttpContext context)
				throws IOException {
			// The pool may pass a socket it created with createSocket, or none. Either way, the
			// plain TCP connection is made here first and the TLS layer is then added on top.
			final Socket plainSocket = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				plainSocket.bind(localAddress);
			}
			try {
				plainSocket.connect(remoteAddress, connectTimeout);
			} catch (IOException ioe) {
				// Closing on failure keeps a half-opened socket from leaking, since the caller
				// never receives it.
				plainSocket.close();
				throw ioe;
			}
			// The host name, not the resolved address, goes to the TLS layer so that the
			// certificate can be checked against it.
			return createLayeredSocket(plainSocket, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(final Socket socket, final String target, final int port,
				final HttpContext context) throws IOException {
			final SSLSocketFactory sslSocketFactory;
			try {
				sslSocketFactory = SSLContext.getDefault().getSocketFactory();
			} catch (NoSuchAlgorithmException nsae) {
				throw new IOException("No TLS on this platform", nsae);
			}
			// autoClose true makes closing the TLS socket also close the plain socket beneath it.
			final SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, target, port, true);
			final SSLParameters parameters = sslSocket.getSSLParameters();
			// Without an identification algorithm, the handshake checks only that the certificate
			// chain is trusted. "HTTPS" adds the check that the certificate names the target host.
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			sslSocket.setSSLParameters(parameters);
			try {
				// Starting the handshake here makes certificate and protocol failures surface
				// while connecting. The socket is closed on failure so none is left open.
				sslSocket.startHandshake();
			} catch (IOException ioe) {
				sslSocket.close();
				throw ioe;
			}
			return sslSocket;
		}
	}

	/**
	 * Reads the body of the answer to a GET of the URL.
	 */
	private interface BodyReader<T> {
		/**
		 * Implementations may throw IOException, which get turns into ConnectionException after
		 * aborting the request. XmlParseException passes through unchanged.
		 */
		T read(InputStream body) throws IOException, XmlParseException;
	}

	private static <T> T get(final String url, final BodyReader<T> reader) throws ConnectionException,
			XmlParseException {
		final HttpGet request;
		try {
			request = new HttpGet(url);
			// a null URL (a caller that could compose none) counts as malformed too
		} catch (IllegalArgumentException | NullPointerException iae) {
			throw new ConnectionException("Malformed URL [" + url + "]", iae);
		}
		CloseableHttpResponse response = null;
		try {
			response = getHttpClient().execute(request);
			final int statusCode = response.getStatusLine().getStatusCode();
			// The body of an error answer is never read; the finally below still closes the
			// response and releases its connection.
			if (statusCode < 200 || statusCode >= 300) {
				throw new ConnectionException("Server answered " + response.getStatusLine() + " for URL [" + url + "]");
			}
			final HttpEntity entity = response.getEntity();
			if (entity == null) {
				throw new ConnectionException("Server answered no content for URL [" + url + "]");
			}
			final InputStream body = entity.getContent();
			try {
				// The reader gets the raw entity stream. Closing it in the finally happens whether
				// the reader finishes or throws.
				return reader.read(body);
			} finally {
				body.close();
			}
		} catch (IOException ioe) {
			// Aborting drops the connection instead of returning it to the pool half read, and
			// also cancels a request still under way.
			request.abort();
			throw new ConnectionException("Failed to load URL [" + url + "]", ioe);
		} finally {
			// Closing the response releases its connection on every path, including the non-2xx
			// and no-content failures thrown above.
			if (response != null) {
				try {
					response.close();
				} catch (IOException ioe) {
					// the connection is dropped anyway
				}
			}
		}
	}

	private static <T> T getNoXml(final String url, final BodyReader<T> reader) throws ConnectionException {
		try {
			return get(url, reader);
		} catch (XmlParseException xpe) {
			// readers of non XML bodies never throw it
			throw new ConnectionException(xpe);
		}
	}

	/**
	 * The body of the answer as text in the given charset.
	 */
	public static String loadResourceAsString(final String url, final String charsetName) throws ConnectionException {
		return getNoXml(url, new BodyReader<String>() {
			@Override
			public String read(final InputStream body) throws IOException {
				final ByteArrayOutputStream out = new ByteArrayOutputStream(BUFFER_SIZE);
				copy(body, out, new byte[BUFFER_SIZE]);
				// A null charset means UTF-8. An unknown charset name fails with an IOException
				// and so ends as ConnectionException. The whole body is held in memory.
				return out.toString(charsetName != null ? charsetName : UTF_8);
			}
		});
	}

	/**
	 * Loads the answer into the given stream, which is emptied first, using the given buffer for
	 * the copy; both can be reused between calls.
	 */
	public static void loadBytes(final String url, final ByteArrayOutputStream out, final byte[] buffer)
			throws ConnectionException {
		// Reset before the request so the stream holds only this answer; after a failure it may
		// still hold the part read so far.
		out.reset();
		getNoXml(url, new BodyReader<Void>() {
			@Override
			public Void read(final InputStream body) throws IOException {
				copy(body, out, buffer);
				return null;
			}
		});
	}

	/**
	 * The image the URL answers.
	 *
	 * @throws BitmapCorruptedException when the answer does not decode as an image
	 */
	public static Bitmap loadBitmap(final String url) throws ConnectionException, BitmapCorruptedException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream(BUFFER_SIZE);
		// The whole answer is read into memory first and decoded in one go. BitmapFactory answers
		// null for bytes it cannot decode, which the check below reports.
		loadBytes(url, out, new byte[BUFFER_SIZE]);
		final byte[] bytes = out.toByteArray();
		final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null) {
			throw new BitmapCorruptedException("No image in the answer of URL [" + url + "]");
		}
		return bitmap;
	}

	/**
	 * Streams the XML answer into the handler (a namespace aware SAX parse, as android.sax
	 * elements expect); with gzipped set the body is a gzip file.
	 */
	public static void loadAndParseXml(final String url, final ContentHandler handler, final boolean gzipped)
			throws ConnectionException, XmlParseException {
		get(url, new BodyReader<Void>() {
			@Override
			public Void read(final InputStream body) throws IOException, XmlParseException {
				// GZIPInputStream reads the gzip header in its constructor. A body that is not
				// gzip therefore fails here with an IOException and ends as ConnectionException,
				// not as a parse error.
				final InputStream xml = gzipped ? new GZIPInputStream(body, BUFFER_SIZE) : body;
				parseXml(xml, handler, url);
				return null;
			}
		});
	}

	static void parseXml(final InputStream xml, final ContentHandler handler, final String source)
			throws IOException, XmlParseException {
		try {
			// A new factory and parser are made on each call, so concurrent parses share no parser
			// state.
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			final XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(xml));
		} catch (SAXException se) {
			// SAXException covers malformed XML and any SAXException the handler throws. I/O
			// failures while parsing leave as IOException for the caller to handle.
			throw new XmlParseException("Failed to parse XML of [" + source + "]", se);
		} catch (ParserConfigurationException pce) {
			throw new XmlParseException("No XML parser for [" + source + "]", pce);
		}
	}

	/**
	 * POSTs the pairs as an URL encoded form (UTF-8). The answer's body is read and released; its
	 * status line and headers stay readable.
	 */
	public static HttpResponse executePostHTTPRequest(final String url, final List<Pair<String, String>> parameters)
			throws ConnectionException {
		final HttpPost request;
		try {
			request = new HttpPost(url);
		} catch (IllegalArgumentException iae) {
			throw new ConnectionException("Malformed URL [" + url + "]", iae);
		}
		final List<NameValuePair> form = new ArrayList<NameValuePair>();
		// A null list sends an empty form.
		if (parameters != null) {
			for (final Pair<String, String> parameter : parameters) {
				form.add(new BasicNameValuePair(parameter.first, parameter.second));
			}
		}
		CloseableHttpResponse response = null;
		try {
			// The entity is built inside the try because UrlEncodedFormEntity with a named charset
			// declares UnsupportedEncodingException, an IOException. Unlike get, the status is not
			// checked: a 4xx or 5xx answer is returned, and callers must read it themselves.
			request.setEntity(new UrlEncodedFormEntity(form, UTF_8));
			response = getHttpClient().execute(request);
			// Reading the body to its end lets the connection go back to the pool for reuse rather
			// than be dropped.
			EntityUtils.consume(response.getEntity());
			return response;
		} catch (IOException ioe) {
			request.abort();
			throw new ConnectionException("Failed to POST to URL [" + url + "]", ioe);
		} finally {
			if (response != null) {
				try {
					response.close();
				} catch (IOException ioe) {
					// the connection is dropped anyway
				}
			}
		}
	}

	/**
	 * Needs a buffer of at least one byte: with an empty one, read returns 0 each turn and never
	 * reaches -1. Buffer and stream belong to the caller, which is how loadBytes can reuse them
	 * across calls.
	 */
	private static void copy(final InputStream in, final ByteArrayOutputStream out, final byte[] buffer)
			throws IOException {
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	private static NetworkInfo getActiveNetworkInfo(final Context context) {
		// The context must not be null. A missing connectivity service counts as no network.
		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
	}

	/**
	 * Whether a network is connected now.
	 */
	public static boolean isNetworkAvailable(final Context context) {
		final NetworkInfo networkInfo = getActiveNetworkInfo(context);
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Kind of the connected network; UNKNOWN when none is connected.
	 */
	public static NetworkConnectionType getConnectionType(final Context context) {
		final NetworkInfo networkInfo = getActiveNetworkInfo(context);
		// A network that exists but is not connected, e.g. one still connecting, counts as none.
		if (networkInfo == null || !networkInfo.isConnected()) {
			return NetworkConnectionType.UNKNOWN;
		}
		return NetworkConnectionType.getType(networkInfo.getType());
	}
}
