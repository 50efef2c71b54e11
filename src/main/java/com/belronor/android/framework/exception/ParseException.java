/*
 * Defines the common checked parse failure type. Each constructor only forwards the message and/or
 * cause, so a handler for ParseException also catches subclasses such as XmlParseException.
 */
package com.belronor.android.framework.exception;

/**
 * Base checked exception for data that was received but could not be parsed; the format specific
 * exceptions (JSON, XML) extend it.
 */
public class ParseException extends WxFrameworkException {

	private static final long serialVersionUID = 1530972651297744409L;

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public ParseException(String detailMessage) {
		super(detailMessage);
	}

	public ParseException(Throwable throwable) {
		super(throwable);
	}
}
