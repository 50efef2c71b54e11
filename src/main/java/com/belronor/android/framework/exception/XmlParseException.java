/*
 * Declares the XML-specific parse failure. Its constructors only forward to ParseException, so
 * ParseException handlers catch it as well.
 */
package com.belronor.android.framework.exception;

/**
 * Exception class for XML format or syntax errors.
 */
public class XmlParseException extends ParseException {

	private static final long serialVersionUID = -6416920771452130857L;

	public XmlParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public XmlParseException(String detailMessage) {
		super(detailMessage);
	}

	public XmlParseException(Throwable throwable) {
		super(throwable);
	}
}
