/*
 * Extends the RSS SAX handler by adding entries, keyed by qualified element name, to its handlers
 * map. Each media element's TagHandler writes into the item being built, which getItem returns.
 * createItem picks the item type from whether a "bc" prefix mapping was seen. The item handler is
 * wrapped so that the reference ID read inside an item decides, once the item closes, whether the
 * item stays in the feed. mItemRefId is the only state passed between the handlers of one item.
 */
package com.belronor.android.framework.app.mrss;

import android.text.TextUtils;

import com.belronor.android.framework.app.mrss.brightcove.BrightcoveMRSSItem;
import com.belronor.android.framework.app.rss.RSSItem;
import com.belronor.android.framework.app.rss.RSSParser;
import com.belronor.android.framework.utils.ParserUtils;

import org.xml.sax.Attributes;

/**
 * SAX handler for media RSS feeds: the RSS elements plus media:content, media:thumbnail and
 * media:keywords. A feed that declares the Brightcove namespace gives Brightcove items, which also
 * read bc:titleid.
 * <p>
 * With a position reference code, an item that names its reference (bc:refid) is kept only when
 * the reference starts with that code; items that name none are always kept.
 */
public class MRSSParser extends RSSParser {

	public static final String E_MEDIA_CONTENT = "media" + NS_TAG_SEPARATOR + "content";
	public static final String E_MEDIA_THUMBNAIL = "media" + NS_TAG_SEPARATOR + "thumbnail";
	public static final String E_MEDIA_KEYWORDS = "media" + NS_TAG_SEPARATOR + "keywords";
	public static final String E_BC_TITLE_ID = "bc" + NS_TAG_SEPARATOR + "titleid";
	public static final String E_BC_REF_ID = "bc" + NS_TAG_SEPARATOR + "refid";

	private static final String BRIGHTCOVE_PREFIX = "bc";

	private static final String A_URL = "url";
	private static final String A_BITRATE = "bitrate";

	private final String mPosRefCode;
	/**
	 * Set by startPrefixMapping and kept for the life of this parser, so it affects only items
	 * created after the prefix is declared.
	 */
	private boolean mBrightcoveFeed;
	/** The bc:refid of the item being read, or null. */
	private String mItemRefId;

	/**
	 * Does nothing outside an item or when the current item is not an MRSSItem. A Brightcove item
	 * keeps every media:content as a rendition as well.
	 */
	private final TagHandler contentHandler = new SimpleTagHandler() {
		@Override
		public void start(String nsURI, String localName, String qname, Attributes atts) {
			final MRSSItem mediaItem = getMediaItem();
			if (mediaItem == null) {
				return;
			}
			// A missing or unreadable bitrate attribute falls back to DEFAULT_NAMERIC_VALUE
			// through ParserUtils. The url is null when the attribute is absent.
			final MRSSContent content = new MRSSContent(atts.getValue(A_URL),
					ParserUtils.intValue(atts.getValue(A_BITRATE), DEFAULT_NAMERIC_VALUE));
			// the first video of an item is the one played
			if (mediaItem.getContent() == null) {
				mediaItem.setContent(content);
			}
			if (mediaItem instanceof BrightcoveMRSSItem) {
				((BrightcoveMRSSItem) mediaItem).addRendition(content);
			}
		}
	};

	/**
	 * Keeps only the first media:thumbnail of an item and ignores later ones, as well as any
	 * outside an item.
	 */
	private final TagHandler thumbnailHandler = new SimpleTagHandler() {
		@Override
		public void start(String nsURI, String localName, String qname, Attributes atts) {
			final MRSSItem mediaItem = getMediaItem();
			if (mediaItem != null && mediaItem.getThumbnail() == null) {
				mediaItem.setThumbnail(new MRSSThumbnail(atts.getValue(A_URL)));
			}
		}
	};

	/**
	 * Uses the element's buffered text at its end, trimmed; MRSSItem then lower-cases it.
	 */
	private final TagHandler keywordsHandler = new BufferableTagHandler(buffer) {
		@Override
		public void end(String nsURI, String localName, String qname) {
			final MRSSItem mediaItem = getMediaItem();
			if (mediaItem != null) {
				mediaItem.setKeywords(getBufferedString().trim());
			}
		}
	};

	/**
	 * Only Brightcove items take bc:titleid. The text is read as a long, with
	 * DEFAULT_NAMERIC_VALUE as the fallback given to ParserUtils.
	 */
	private final TagHandler titleIdHandler = new BufferableTagHandler(buffer) {
		@Override
		public void end(String nsURI, String localName, String qname) {
			final RSSItem rssItem = getItem();
			if (rssItem instanceof BrightcoveMRSSItem) {
				((BrightcoveMRSSItem) rssItem).setTitleId(ParserUtils.longValue(
						getBufferedString().trim(), DEFAULT_NAMERIC_VALUE));
			}
		}
	};

	/**
	 * Only records the reference; the wrapped item handler judges it when the item ends.
	 */
	private final TagHandler refIdHandler = new BufferableTagHandler(buffer) {
		@Override
		public void end(String nsURI, String localName, String qname) {
			mItemRefId = getBufferedString().trim();
		}
	};

	public MRSSParser(String posRefCode) {
		super();
		mPosRefCode = posRefCode;

		// The base item handler is fetched before it is replaced so the wrapper can delegate to
		// it. This relies on the superclass constructor having registered E_ITEM already.
		final TagHandler itemHandler = handlers.get(E_ITEM);
		handlers.put(E_ITEM, new TagHandler() {
			@Override
			public void start(String nsURI, String localName, String qname, Attributes atts) {
				// Cleared first, so an item without bc:refid is not judged by the previous item's
				// reference.
				mItemRefId = null;
				itemHandler.start(nsURI, localName, qname, atts);
			}

			@Override
			public void end(String nsURI, String localName, String qname) {
				// Taken before the base end handler runs, so the item just closed is the one
				// removed even if that handler changes what getItem returns.
				final RSSItem rssItem = getItem();
				itemHandler.end(nsURI, localName, qname);
				if (!isForPosition(mItemRefId)) {
					feed.getItems().remove(rssItem);
				}
			}
		});
		handlers.put(E_MEDIA_CONTENT, contentHandler);
		handlers.put(E_MEDIA_THUMBNAIL, thumbnailHandler);
		handlers.put(E_MEDIA_KEYWORDS, keywordsHandler);
		handlers.put(E_BC_TITLE_ID, titleIdHandler);
		handlers.put(E_BC_REF_ID, refIdHandler);
	}

	/**
	 * Only the prefix is compared, not the namespace URI, so any feed that binds "bc" counts as
	 * Brightcove.
	 */
	@Override
	public void startPrefixMapping(String prefix, String uri) {
		if (BRIGHTCOVE_PREFIX.equals(prefix)) {
			mBrightcoveFeed = true;
		}
	}

	@Override
	protected RSSItem createItem() {
		return mBrightcoveFeed ? new BrightcoveMRSSItem() : new MRSSItem();
	}

	private MRSSItem getMediaItem() {
		final RSSItem rssItem = getItem();
		return rssItem instanceof MRSSItem ? (MRSSItem) rssItem : null;
	}

	/**
	 * Example with code "KTV": refId "KTV-12" passes, "ABC-12" fails, and null or "" passes. With
	 * no code, every item passes.
	 */
	private boolean isForPosition(String refId) {
		return TextUtils.isEmpty(mPosRefCode) || TextUtils.isEmpty(refId) || refId.startsWith(mPosRefCode);
	}
}
