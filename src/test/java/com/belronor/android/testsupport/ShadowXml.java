package com.belronor.android.testsupport;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Stands in for the native Expat parser behind android.util.Xml.parse, which Robolectric does not
 * provide: the same SAX events come from the JDK's namespace-aware parser. Register it with
 * {@code @Config(shadows = ShadowXml.class)}.
 */
@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	protected static void parse(final String xml, final ContentHandler contentHandler) throws SAXException {
		try {
			parse(new InputSource(new StringReader(xml)), contentHandler);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	@Implementation
	protected static void parse(final Reader in, final ContentHandler contentHandler) throws IOException, SAXException {
		parse(new InputSource(in), contentHandler);
	}

	@Implementation
	protected static void parse(final InputStream in, final Xml.Encoding encoding, final ContentHandler contentHandler)
			throws IOException, SAXException {
		final InputSource source = new InputSource(in);
		source.setEncoding(encodingName(encoding));
		parse(source, contentHandler);
	}

	private static void parse(final InputSource source, final ContentHandler contentHandler) throws IOException, SAXException {
		final XMLReader reader;
		try {
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			reader = factory.newSAXParser().getXMLReader();
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		reader.setContentHandler(contentHandler);
		reader.parse(source);
	}

	private static String encodingName(final Xml.Encoding encoding) {
		switch (encoding) {
			case US_ASCII:
				return "US-ASCII";
			case UTF_16:
				return "UTF-16";
			case ISO_8859_1:
				return "ISO-8859-1";
			default:
				return "UTF-8";
		}
	}
}
