/*
 * Checked WxFrameworkException subtype whose constructors forward a message, a cause, or both
 * straight to the superclass. It has no no-argument constructor.
 */
package com.belronor.android.framework.exception;

public class WrongRequestParameterException extends WxFrameworkException {


	private static final long serialVersionUID = 7943037961135810657L;

	public WrongRequestParameterException(String message, Throwable cause) {
		super(message, cause);
	}

	public WrongRequestParameterException(String detailMessage) {
		super(detailMessage);
	}

	public WrongRequestParameterException(Throwable throwable) {
		super(throwable);
	}
}
