/*
 * Checked exception in the WxFrameworkException family. Its four constructors pass a message, a
 * cause, both or neither unchanged to the superclass.
 */
package com.belronor.android.framework.exception;

public class BitmapCorruptedException extends WxFrameworkException {

	private static final long serialVersionUID = 7473831695848023911L;

	public BitmapCorruptedException() {
		super();
	}

	public BitmapCorruptedException(String message, Throwable cause) {
		super(message, cause);
	}

	public BitmapCorruptedException(String detailMessage) {
		super(detailMessage);
	}

	public BitmapCorruptedException(Throwable throwable) {
		super(throwable);
	}
}
