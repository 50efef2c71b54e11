/*
 * Builds an RSSFeed from SAX events by sending each element to a TagHandler looked up by its
 * qualified name. startDocument creates a new feed, startElement pushes the chosen handler and
 * calls its start, and endElement pops that same handler and calls its end. All character data
 * goes into one shared buffer, which the buffer-backed handlers clear when their element starts
 * and read when it ends. The item field is set only between an item's start and end, so title,
 * description, link, pubDate and category go to the current item inside one and to the feed
 * outside. Subclasses can add entries to the handler map and override createItem.
 */
package com.belronor.android.framework.app.rss;

import android.text.Html;

import com.belronor.android.framework.utils.ParserUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSParser extends DefaultHandler {

	protected static final int DEFAULT_NAMERIC_VALUE = 0;
	/**
	 * Keyed by the qualified name exactly as SAX reports it, so a prefixed element such as
	 * "dc:date" needs the prefix in its key; names with no entry fall back to defaultTagHandler.
	 */
	protected final Map<String, TagHandler> handlers = new HashMap<String, TagHandler>(7);
	/**
	 * The head is the handler of the innermost open element; endElement depends on this to pair
	 * each end with the handler its start used.
	 */
	private LinkedList<TagHandler> handlerStack = new LinkedList<TagHandler>();
	private TagHandler defaultTagHandler = new SimpleTagHandler();
	/**
	 * Every element's text is appended here, including text in unhandled children. A title that
	 * contains an unknown child element therefore also picks up that child's text.
	 */
	protected StringBuilder buffer = new StringBuilder();
	protected RSSFeed feed;
	protected RSSItem item;

	// ===========================================================
	// Constants
	// ===========================================================
	private static final String TEXTVIEW_IMAGE_TAG =  '\uFFFC' + ""; // Unicode char "Object Replacement Character" to replace the image span in Html.fromHtml(str) result
	
	public static final String NS_TAG_SEPARATOR = ":";

	public static final String E_ITEM = "item";
	public static final String E_TITLE = "title";
	public static final String E_DESCRIPTION = "description";
	public static final String E_LINK = "link";
	public static final String E_PUBDATE = "pubDate";
	public static final String E_CATEGORY = "category";

    
	/**
	 * Starting an item creates it through createItem; ending it appends it to the feed and clears
	 * the reference, so later elements are applied to the feed again.
	 */
	private final TagHandler rssItemHandler = new SimpleTagHandler() {
		@Override
		public void start(String nsURI, String localName, String qname, Attributes atts) {
			item = createItem();
		}

		@Override
		public void end(String nsURI, String localName, String qname) {
			feed.addItem(item);
			item = null;
		}
	};
	private final TagHandler titleHandler = new BufferableTagHandler(buffer) {
		@Override
		public void end(String nsURI, String localName, String qname) {
			String title = getBufferedString();
			// fromHtml strips markup and decodes entities, so "A &amp; B" becomes "A & B".
			title = Html.fromHtml(title).toString();
			if(item == null) {
				feed.setTitle(title);
			}
			else {
				item.setTitle(title);
			}
		}
	};
	private final TagHandler descriptionHandler = new BufferableTagHandler(buffer) {
		
		// The matchers are compiled once per parser and reset for each new input, so every
		// description reuses them.
		Matcher matcher = Pattern
				.compile("^\\s*$")
				.matcher("");
		Matcher tralingWhitespaceReplacer = Pattern
				// remove leading whitespaces Or trailing whitespaces
				.compile("^\\s+|\\s+$")
				.matcher("");
		Matcher startWhitespaceMultiLineReplacer = Pattern
				// remove leading whitespaces
				.compile("^\\s+", Pattern.MULTILINE)
				.matcher("");
		
		@Override
		public void end(String nsURI, String localName, String qname) {
			
			String description = getBufferedString();
			
    		// With no image getter, each image becomes the object replacement character, and that
    		// character is then removed from the text.
    		description = Html.fromHtml(description, null, null).toString()
    				.trim()
    				.replaceAll(TEXTVIEW_IMAGE_TAG, "");
    		// Empty or whitespace-only text is stored as null rather than as an empty string.
    		if (description.length() > 0) {
            	
        		tralingWhitespaceReplacer.reset(description);
        		description = tralingWhitespaceReplacer.replaceAll("");
        		
        		startWhitespaceMultiLineReplacer.reset(description);
        		// In multiline mode every line's leading whitespace is replaced by one newline.
        		// For example, "a\n   b" becomes "a\n\nb".
        		description = startWhitespaceMultiLineReplacer.replaceAll("\n");
            	
        		matcher.reset(description);
            	if (matcher.matches()) {
            		description = null; // description consists of whitespace(s) only.
            	}
            } else {
            	description = null;
            }
						
			if(item == null) {
				feed.setDescription(description);
			}
			else {
				item.setDescription(description);
			}
		}
	};
	private final TagHandler linkHandler = new BufferableTagHandler(buffer) {
		@Override
		public void end(String nsURI, String localName, String qname) {
			String url = getBufferedString();
			if(item == null) {
				feed.setLink(url);
			}
			else {
				item.setLink(url);
			}
		}
	};
	private final TagHandler pubdateHandler = new BufferableTagHandler(buffer) {
		@Override
		public void end(String nsURI, String localName, String qname) {
			String pubDate = getBufferedString();
			// The text is converted by ParserUtils.dateValueRFC822, and its result is stored as
			// is.
			Date date = ParserUtils.dateValueRFC822(pubDate);
			if(item == null) {
				feed.setPubDate(date);
			}
			else {
				item.setPubDate(date);
			}
		}
	};
	private final TagHandler categoryHandler = new BufferableTagHandler(buffer) {
		@Override
		public void end(String nsURI, String localName, String qname) {
			String category = getBufferedString();
			// Categories are added rather than set, so several category elements all accumulate.
			if(item == null) {
				feed.addCategory(category);
			}
			else {
				item.addCategory(category);
			}
		}
	};
	
	/**
	 * Registers the built-in handlers; a subclass can put more entries or replace these after
	 * calling super().
	 */
	public RSSParser() {
		handlers.put(E_ITEM, rssItemHandler);
		handlers.put(E_TITLE, titleHandler);
		handlers.put(E_DESCRIPTION, descriptionHandler);
		handlers.put(E_LINK, linkHandler);
		handlers.put(E_CATEGORY, categoryHandler);
		handlers.put(E_PUBDATE, pubdateHandler);
	}

	public interface TagHandler {
		public void start(String nsURI, String localName, String qname, Attributes atts);
		public void end(String nsURI, String localName, String qname);
	}
	
	@Override
	public void startDocument() throws SAXException {
		feed = new RSSFeed();
	}
	
	@Override
	public void startElement(String nsURI, String localName, String qname, Attributes atts) {
		TagHandler handler = handlers.get(qname);
		if(handler == null) {
			handler = defaultTagHandler;
		}
		handlerStack.addFirst(handler);
		handler.start(nsURI, localName, qname, atts);
	}

	@Override
	public void endElement(String nsURI, String localName, String qname) {
		// poll removes the head pushed by the matching startElement; SAX delivers start and end
		// events balanced.
		TagHandler handler = handlerStack.poll();
		handler.end(nsURI, localName, qname);
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text run over several calls; appending joins the pieces.
		buffer.append(ch, start, length);
	}
	
	public RSSFeed getFeed() {
		return feed;
	}
	
	/**
	 * No-op handler, used for unrecognised elements and as the base for the other handlers.
	 */
	public static class SimpleTagHandler implements TagHandler {
		
		@Override
		public void start(String nsURI, String localName, String qname, Attributes atts) { }

		@Override
		public void end(String nsURI, String localName, String qname) { }
	}
	
	public static class BufferableTagHandler extends SimpleTagHandler {

		private StringBuilder buffer;
		
		public BufferableTagHandler(StringBuilder buffer) {
			super();
			this.buffer = buffer;
		}

		@Override
		public void start(String nsURI, String localName, String qname, Attributes atts) {
			// Clearing at start means the text read at end is only what arrived after this element
			// opened.
			buffer.setLength(0);
		}
		
		public String getBufferedString() {
			return buffer.toString(); 
		}
	}

	/**
	 * Hook so a subclass can supply its own RSSItem subtype for each item element.
	 */
	protected RSSItem createItem() {
		return new RSSItem();
	}
	
	protected RSSItem getItem() {
		return item;
	}
}
