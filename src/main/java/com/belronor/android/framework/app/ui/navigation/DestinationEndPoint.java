/*
 * A node of a destination tree. A destination sits at the root, and its children are end points
 * that are reached only through it. The child list is fixed when the node is built. findParentOf
 * walks the tree depth first to find the node that directly holds a destination. Equality and
 * hashing use only the destination, so two nodes with different children still compare equal.
 */
package com.belronor.android.framework.app.ui.navigation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One place in a navigator's structure: a destination and the destinations reachable only
 * through it (its children, such as the details of a list). End points are equal when their
 * destinations are.
 */
public final class DestinationEndPoint {

    private final int mDestination;
    private final List<DestinationEndPoint> mChildren;

    DestinationEndPoint(int destination, DestinationEndPoint[] children) {
        mDestination = destination;
        // The array is cloned and wrapped, so a caller that changes its array later can't change
        // the tree. Null gives an empty list, so findParentOf and toString need no null check.
        mChildren = children == null ? Collections.<DestinationEndPoint>emptyList()
                : Collections.unmodifiableList(Arrays.asList(children.clone()));
    }

    public int getDestination() {
        return mDestination;
    }

    public List<DestinationEndPoint> getChildren() {
        return mChildren;
    }

    /**
     * @return the end point whose children hold the destination, among this one and its
     *         descendants, or null
     */
    public DestinationEndPoint findParentOf(int destination) {
        // Depth first, in child order. A node checks a child, then searches that child's subtree
        // before it moves to the next child, so the first match found wins. For root 1 with
        // children [2 (child 5), 3], findParentOf(5) returns end point 2, and findParentOf(1)
        // returns null, since a root has no parent.
        for (DestinationEndPoint child : mChildren) {
            if (child.mDestination == destination) {
                return this;
            }
            final DestinationEndPoint found = child.findParentOf(destination);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Children are ignored, so a set or list lookup treats a bare end point as equal to the
        // full one with the same destination.
        return (o instanceof DestinationEndPoint) && ((DestinationEndPoint) o).mDestination == mDestination;
    }

    @Override
    public int hashCode() {
        // The destination itself serves as the hash, in line with equals.
        return mDestination;
    }

    @Override
    public String toString() {
        return "DestinationEndPoint[" + mDestination + ", children=" + mChildren + "]";
    }
}
