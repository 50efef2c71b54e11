/*
 * Static source of DestinationEndPoint builders. Each call returns a new builder. That builder
 * refuses to build without a destination and resets itself after each build, so it can be reused
 * for siblings and children.
 */
package com.belronor.android.framework.app.ui.navigation;

/**
 * Hands out destination end point builders.
 */
public class DestinationEndPointBuilderFactory {

    private DestinationEndPointBuilderFactory() {
        // should be used via static methods only
    }

    public static DestinationEndPointBuilder createDestinationEndPointBuilder() {
        return new DestinationEndPointBuilderImpl();
    }

    private static class DestinationEndPointBuilderImpl implements DestinationEndPointBuilder {

        /**
         * Starting at DESTINATION_NONE makes build() throw until setDestination has been called.
         */
        private int mDestination = Navigator.DESTINATION_NONE;
        private DestinationEndPoint[] mChildren;

        @Override
        public DestinationEndPointBuilder setDestination(int destination) {
            mDestination = destination;
            return this;
        }

        @Override
        public DestinationEndPointBuilder setChildren(DestinationEndPoint[] children) {
            // The array is stored as given. DestinationEndPoint clones it at build time, so
            // changes made after build() don't reach the built node.
            mChildren = children;
            return this;
        }

        @Override
        public DestinationEndPoint build() {
            // This also rejects an explicit setDestination(DESTINATION_NONE). DESTINATION_PREVIOUS
            // (-2) passes this check.
            if (mDestination == Navigator.DESTINATION_NONE) {
                throw new IllegalStateException("Destination end point can't be built without destination");
            }
            final DestinationEndPoint endPoint = new DestinationEndPoint(mDestination, mChildren);
            // Both fields are reset, so children set for one end point are not carried into the
            // next build.
            mDestination = Navigator.DESTINATION_NONE;
            mChildren = null;
            return endPoint;
        }
    }
}
