/*
 * Runs a namespace-aware SAX parse, with MRSSParser as the handler, over an inline feed and reads
 * back the feed it built. One test keeps the Brightcove namespace and a position code. The other
 * removes the bc namespace and its prefixes so the same items come out as plain media items.
 */
package com.belronor.android.framework.app.mrss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belronor.android.framework.app.mrss.brightcove.BrightcoveMRSSItem;
import com.belronor.android.framework.app.rss.RSSFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * The media RSS parser reads the video, thumbnail and keywords of each item, gives Brightcove items
 * for a feed in the Brightcove namespace and keeps only the items of its position.
 */
@RunWith(RobolectricTestRunner.class)
public class MRSSParserTest {

	/**
	 * The three items are built so the filter can be seen: one references NE, one references SE,
	 * and one names no reference.
	 */
	private static final String BRIGHTCOVE_FEED = "<rss version=\"2.0\""
			+ " xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:bc=\"http://www.brightcove.tv/link\">"
			+ "<channel><title>Videos</title>"
			+ "<item><title>Boston forecast</title><link>http://localhost/v/1</link>"
			+ "<media:content url=\"http://localhost/v/1.mp4\" bitrate=\"320\"/>"
			+ "<media:thumbnail url=\"http://localhost/v/1.jpg\"/>"
			+ "<media:keywords>Boston, Harbor</media:keywords>"
			+ "<bc:titleid>1234567890</bc:titleid><bc:refid>NE_boston</bc:refid></item>"
			+ "<item><title>Miami forecast</title><bc:refid>SE_miami</bc:refid></item>"
			+ "<item><title>National outlook</title></item>"
			+ "</channel></rss>";

	@Test
	public void brightcoveItemsOfThePositionAreReadWithTheirMedia() throws Exception {
		// With "NE" the Miami item, whose reference is SE_miami, is dropped; Boston and the
		// unreferenced National item are kept, giving 2.
		final RSSFeed feed = parse(new MRSSParser("NE"), BRIGHTCOVE_FEED);

		assertEquals(2, feed.getItems().size());
		final BrightcoveMRSSItem boston = (BrightcoveMRSSItem) feed.getItems().get(0);
		assertEquals("Boston forecast", boston.toString());
		// The bc:titleid text is read as a long.
		assertEquals(1234567890L, boston.getTitleId());
		assertEquals("http://localhost/v/1.mp4", boston.getContent().getUrl());
		assertEquals(320, boston.getContent().getBitrate());
		assertEquals("http://localhost/v/1.jpg", boston.getThumbnail().getUrl());
		// Keywords are stored in lower case, so "Boston, Harbor" yields "boston".
		assertTrue(boston.getKeywords().contains("boston"));
		// an item that names no reference belongs to every position
		assertEquals("National outlook", feed.getItems().get(1).toString());
	}

	@Test
	public void plainMediaFeedGivesPlainItemsAndNoCodeKeepsAll() throws Exception {
		// Removing the bc namespace declaration and every "bc:" prefix leaves titleid and refid as
		// plain elements without a namespace, which the parser does not treat as Brightcove.
		final String feedXml = BRIGHTCOVE_FEED.replace(" xmlns:bc=\"http://www.brightcove.tv/link\"", "")
				.replace("bc:", "");
		// A null code keeps every item, so all three remain.
		final RSSFeed feed = parse(new MRSSParser(null), feedXml);

		assertEquals(3, feed.getItems().size());
		assertFalse(feed.getItems().get(0) instanceof BrightcoveMRSSItem);
		assertEquals("http://localhost/v/1.mp4", ((MRSSItem) feed.getItems().get(0)).getContent().getUrl());
	}

	private static RSSFeed parse(MRSSParser parser, String xml) throws Exception {
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		// Without namespace awareness the handler would not receive the namespace URIs that tell
		// media: and bc: elements apart.
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new InputSource(new StringReader(xml)), parser);
		return parser.getFeed();
	}
}
