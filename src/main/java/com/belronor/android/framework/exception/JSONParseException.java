/*
 * Subtype of ParseException whose three constructors forward a message, a cause, or both
 * unchanged. It adds no fields or behaviour of its own.
 */
package com.belronor.android.framework.exception;

/**
 * Exception class for JSON format or syntax errors.
 */
public class JSONParseException extends ParseException {

	private static final long serialVersionUID = 6070051046678901487L;


	public JSONParseException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}

	public JSONParseException(String detailMessage) {
		super(detailMessage);
	}

	public JSONParseException(Throwable throwable) {
		super(throwable);
	}

}
