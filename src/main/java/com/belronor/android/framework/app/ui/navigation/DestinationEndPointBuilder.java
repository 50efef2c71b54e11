/*
 * Fluent contract for making DestinationEndPoint trees. The setters return the builder so calls
 * can be chained, and build() resets it for the next end point.
 */
package com.belronor.android.framework.app.ui.navigation;

/**
 * Builds destination end points; one builder may build several, each build() starting from the
 * values set since the previous one.
 */
public interface DestinationEndPointBuilder {

    /**
     * Required: build() needs a destination other than DESTINATION_NONE.
     */
    DestinationEndPointBuilder setDestination(int destination);

    /**
     * @param children end points reachable only through the one being built, or null for none
     */
    DestinationEndPointBuilder setChildren(DestinationEndPoint[] children);

    /**
     * Builds the end point and clears the builder.
     */
    DestinationEndPoint build();
}
