package com.belronor.android.framework.exception;

/**
 * Base exception for Framework exceptions problems, which are suitable for broadcasting to the
 * caller.
 */
public abstract class WxFrameworkException extends Exception {

	
	private static final long serialVersionUID = -8288186813326871419L;

	public WxFrameworkException() {
		super();
	}

	public WxFrameworkException(String detailMessage) {
		super(detailMessage);
	}

	public WxFrameworkException(Throwable throwable) {
		super(throwable);
	}

	public WxFrameworkException(String message, Throwable cause) {
		super(message, cause);
	}

}
