/*
 * Unchecked exception built only from a detail message, so throwers need no throws clause.
 */
package com.belronor.android.framework.exception;

public class GeoFeatureURLExpiredException extends RuntimeException {
    private static final long serialVersionUID = 2584040716905866777L;

    public GeoFeatureURLExpiredException(final String detailMessage) {
        super(detailMessage);
    }
}
