/*
 * Parses a small RSS 2.0 string with the platform SAX parser, using RSSParser as its handler, and
 * then checks the feed that the handler built. The channel link becomes the feed URL, the item
 * link becomes the item URL, and the item title is its text. A whitespace-only description comes
 * out as null.
 */
package com.belronor.android.framework.app.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * The RSS parser fills the feed and its items through RSSBase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RSSParserTest {

	/**
	 * The description holds only two spaces, which is the blank case checked at the end.
	 */
	private static final String FEED = "<rss version=\"2.0\"><channel>"
			+ "<title>Marine blog</title><link>http://localhost/blog</link>"
			+ "<item><title>Small craft advisory</title>"
			+ "<link>http://localhost/blog/advisory</link>"
			+ "<description>  </description></item>"
			+ "</channel></rss>";

	@Test
	public void itemLinkIsReadAsItsUrlAndTitleAsItsText() throws Exception {
		final RSSParser parser = new RSSParser();
		// The handler collects the feed while parse runs, so getFeed is read only after parse
		// returns.
		SAXParserFactory.newInstance().newSAXParser().parse(
				new InputSource(new StringReader(FEED)), parser);

		final RSSFeed feed = parser.getFeed();
		assertEquals("http://localhost/blog", feed.getUrl());
		assertEquals(1, feed.getItems().size());
		final RSSItem item = feed.getItems().get(0);
		assertEquals("http://localhost/blog/advisory", item.getUrl());
		assertEquals("Small craft advisory", item.toString());
		// a whitespace-only description is read as none
		assertNull(item.getDescription());
	}
}
