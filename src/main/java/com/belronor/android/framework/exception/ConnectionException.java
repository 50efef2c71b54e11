/*
 * Defines the checked exception for failed server exchanges. Its three constructors pass the
 * message, the cause, or both straight on to WxFrameworkException and add no state.
 */
package com.belronor.android.framework.exception;

/**
 * Checked exception for a failed exchange with a server: the connection could not be opened, the
 * server answered with an error status, or the answer could not be read.
 */
public class ConnectionException extends WxFrameworkException {

	/**
	 * Explicit serialVersionUID, needed because Throwable makes the exception Serializable.
	 */
	private static final long serialVersionUID = -3104467205328862870L;

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConnectionException(String detailMessage) {
		super(detailMessage);
	}

	public ConnectionException(Throwable throwable) {
		super(throwable);
	}
}
