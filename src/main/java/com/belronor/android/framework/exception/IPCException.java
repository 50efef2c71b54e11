package com.belronor.android.framework.exception;

/**
 * IPC exception class, thrown when IPC problem occur. 
 */
public class IPCException extends RuntimeException {

	private static final long serialVersionUID = 5040666650121605614L;

	/**
	 * No-arg form leaves message and cause null.
	 */
	public IPCException() {
	}

	/**
	 * Keeps the underlying IPC failure as the cause.
	 */
	public IPCException(Throwable cause) {
		super(cause);
	}
}
