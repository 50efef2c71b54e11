// Part of the local replacement server that stands in for the weather, alert, push registration,
// news and video servers the app talks to (see README.md, "Local replacement server"): writes the XML of its
// answers.
package com.belronor.stubs.server;

/**
 * Builds an XML document element by element; attribute values and text are escaped.
 */
final class Xml {

	private final StringBuilder mOut = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	private boolean mTagOpen;

	Xml open(String name) {
		closeTag();
		mOut.append('<').append(name);
		mTagOpen = true;
		return this;
	}

	Xml attr(String name, Object value) {
		if (value != null) {
			mOut.append(' ').append(name).append("=\"").append(escape(String.valueOf(value))).append('"');
		}
		return this;
	}

	Xml text(String text) {
		closeTag();
		mOut.append(escape(text));
		return this;
	}

	/** An element holding only text. */
	Xml element(String name, String text) {
		return open(name).text(text).close(name);
	}

	/** Ends the element opened last: as an empty element if nothing was written into it. */
	Xml close(String name) {
		if (mTagOpen) {
			mOut.append("/>");
			mTagOpen = false;
		} else {
			mOut.append("</").append(name).append('>');
		}
		mOut.append('\n');
		return this;
	}

	private void closeTag() {
		if (mTagOpen) {
			mOut.append(">");
			mTagOpen = false;
		}
	}

	@Override
	public String toString() {
		return mOut.toString();
	}

	static String escape(String text) {
		final StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
