package com.belronor.android.framework.map;

import android.sax.Element;
import android.sax.ElementListener;

import org.xml.sax.Attributes;

/**
 * Some stub implementation for {@link WSISettingsParser}
 * 
 * @param <T> Type of the data returned from settings parser
 */
abstract class AbstractWSISettingsParser<T> implements WSISettingsParser,
		OnBeforeSettingsParseListener, OnAfterSettingsParseListener,
		ElementListener {

	/*
	 * XML elements constants that are used by the parsers.
	 */
	protected static final String E_NAME = "Name";
	protected static final String E_TITLE = "Title";
	protected static final String E_POLLING = "Polling";
	protected static final String E_LOGO_NAME = "LogoName";
	protected static final String E_PARAMETERS = "Parameters";
	protected static final String E_PARAMETER = "Parameter";
	
	/*
	 * XML attributes constants that are used by the parsers. 
	 */
	protected static final String A_NAME = "name";
	protected static final String A_TYPE = "type";
	protected static final String A_UNITS = "units";
	protected static final String A_UNIT = "unit";
	protected static final String A_LOCALE = "locale";

	/**
	 * Sentinel name meaning "parse the parent itself"; a subclass must never use it as a real
	 * child element name.
	 */
	private static final String USE_GIVEN_PARENT_MARKER = "root_element_marker";

	/**
	 * Set by init; start and end only forward to the hooks when it is true.
	 */
	private boolean mIsParentElementRoot = false;

	/**
	 * Returns the name of the child element to parse. By default the given
	 * parent element itself is parsed.
	 */
	protected String getTargetElementName() {
		return USE_GIVEN_PARENT_MARKER;
	}

	/**
	 * Returns the result of the parsing. By default it returns null.
	 * 
	 * @return Result of the parsing.
	 */
	protected T getParseResult() {
		return null;
	}

	/**
	 * This method will be called before data parsing started. The default
	 * implementation of this function is empty.
	 */
	@Override
	public void onBeforeSettingsParse() {
		// Nothing to do by default.
	}

	/**
	 * This method will be called after finishing of data parsing. The default
	 * implementation of this function is empty.
	 */
	@Override
	public void onAfterSettingsParse() {
		// Nothing to do by default.
	}

	/**
	 * This method will be called on start of the parsing an element, which is pointed out with a
	 * valid target element name.
	 * 
	 * @param attributes Attributes of the XML element.
	 */
	protected void onParseElementStart(final Attributes attributes) {
		// Nothing to do by default. Can be overriden in derived classes.
	}

	/**
	 * This method will be called on end of the parsing an element, which is pointed out with a
	 * valid target element name.
	 * 
	 * @param settings Current object for storing the data.
	 */
	protected void onParseElementEnd(final T settings) {
		// Nothing to do by default. Can be overriden in derived classes.
	}

	/**
	 * Initialize parser for certain XML settings element.
	 * 
	 * @param elementRoot Root XML element for parser for initialize.
	 */
	protected abstract void initSettingsElement(Element elementRoot);
	
	@Override
	public final void init(final Element parent) {
		// Must be decided before any callbacks fire, because start and end read this flag.
		mIsParentElementRoot = USE_GIVEN_PARENT_MARKER
				.equals(getTargetElementName());

		final Element elementToParse;
		if (mIsParentElementRoot) {
			elementToParse = parent;
		} else {
			// Child mode: the hooks get this child's events through their own listener, and end
			// passes getParseResult() into the end hook.
			elementToParse = parent.getChild(getTargetElementName());
			elementToParse.setElementListener(new ElementListener() {

				@Override
				public void end() {
					onParseElementEnd(getParseResult());
				}

				@Override
				public void start(final Attributes attributes) {
					onParseElementStart(attributes);
				}

			});
		}

		// Subclass sub-parsers hang off whichever element was chosen, so their paths are relative
		// to it.
		initSettingsElement(elementToParse);
	}

	/**
	 * Only reached when this parser is registered as the parent's listener elsewhere; in child
	 * mode it does nothing.
	 */
	@Override
	public final void start(final Attributes attributes) {
		if (mIsParentElementRoot) {
			onParseElementStart(attributes);
		}
	}

	@Override
	public final void end() {
		if (mIsParentElementRoot) {
			// Root mode passes null, not getParseResult(), so end hooks must cope with null.
			onParseElementEnd(null);
		}
	}
	
}
