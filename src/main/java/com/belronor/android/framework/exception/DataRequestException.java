/*
 * Checked WxFrameworkException subtype. Each of its two constructors takes a detail message,
 * optionally with a cause.
 */
package com.belronor.android.framework.exception;

public class DataRequestException extends WxFrameworkException {

	private static final long serialVersionUID = 2366994777724738077L;

	public DataRequestException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataRequestException(String detailMessage) {
		super(detailMessage);
	}
}
