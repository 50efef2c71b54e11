/*
 * A set of overlay groups that keeps insertion order and also answers questions across all groups:
 * whether an overlay id is present, which overlay has that id, and the lists of available overlays
 * and their identifiers. These lookups use only each group's usable collection, so overlays still
 * waiting to be purchased are not found. Purchases are passed on to every group. The standard Set
 * methods simply delegate to an internal LinkedHashSet.
 */
package com.belronor.android.framework.map.settings.geodata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Class for holding geo-overlays groups in such a way both purchased and not-purchased geo-overlays can be
 * handled
 * 
 */
public class GeoOverlaysGroupsHolder implements Set<GeoOverlaysGroup> {

    /**
     * Membership uses GeoOverlaysGroup.equals and hashCode, which compare content, so two groups
     * with equal content are kept only once.
     */
    private Set<GeoOverlaysGroup> mGroups;

    public GeoOverlaysGroupsHolder() {
        mGroups = new LinkedHashSet<GeoOverlaysGroup>();
    }

    public boolean containsGeoOverlay(String geoOverlayIdentifier) {
        for (GeoOverlaysGroup overlayGroup : this) {
            if (overlayGroup.getGeoOverlays().containsKey(geoOverlayIdentifier)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches the groups in insertion order and returns the first overlay with the identifier, or
     * null when no group has it.
     */
    public GeoOverlay getGeoOverlay(String geoOverlayIdentifier) {
        for (GeoOverlaysGroup overlayGroup : this) {
            GeoOverlay overlay = overlayGroup.getGeoOverlays().get(geoOverlayIdentifier);
            if (overlay != null) {
                return overlay;
            }
        }

        return null;
    }

    /**
     * Appends each group's usable overlays in group order; an overlay present in more than one
     * group appears once for each group.
     */
    public List<GeoOverlay> getAvailableGeoOverlays() {
        List<GeoOverlay> availableGeoOverlays = new ArrayList<GeoOverlay>();

        for (GeoOverlaysGroup overlayGroup : this) {
            availableGeoOverlays.addAll(overlayGroup.getGeoOverlays().values());
        }

        return availableGeoOverlays;
    }

    /**
     * Collects the keys of every group's usable collection into a HashSet, so duplicates collapse
     * and the order is not kept.
     */
    public Set<String> getAllGeoOverlayIdentifiers() {
        Set<String> geoOverlayIdentifiers = new HashSet<String>();
        for (GeoOverlaysGroup overlayGroup : this) {
            geoOverlayIdentifiers.addAll(overlayGroup.getGeoOverlays().keySet());
        }

        return geoOverlayIdentifiers;
    }
    
    /**
     * Skips overlays flagged as GL overlays and uses each remaining overlay's own identifier.
     */
    public Set<String> getNonGLGeoOverlayIdentifiers() {
        Set<String> geoOverlayIdentifiers = new HashSet<String>();
        for (GeoOverlaysGroup overlayGroup : this) {
        	for (GeoOverlay geoOverlay : overlayGroup.getGeoOverlays().values()) {
        		if (!geoOverlay.isGLOverlay())
        			geoOverlayIdentifiers.add(geoOverlay.getOverlayIdentifier());
        	}
        }

        return geoOverlayIdentifiers;
    }

    /**
     * Every group is asked to move the overlay, so it becomes usable in each group that listed it
     * as purchasable.
     */
    public void proceedPurchasingGeoOverlay(String geoOverlayId) {
        for (GeoOverlaysGroup overlayGroup : this) {
            overlayGroup.proceedPurchasingGeoOverlay(geoOverlayId);
        }

    }

    // delegate methods
    public boolean add(GeoOverlaysGroup object) {
        return mGroups.add(object);
    }

    public boolean addAll(Collection<? extends GeoOverlaysGroup> collection) {
        return mGroups.addAll(collection);
    }

    public void clear() {
        mGroups.clear();
    }

    public boolean contains(Object object) {
        return mGroups.contains(object);
    }

    public boolean containsAll(Collection<?> collection) {
        return mGroups.containsAll(collection);
    }

    public boolean isEmpty() {
        return mGroups.isEmpty();
    }

    public Iterator<GeoOverlaysGroup> iterator() {
        return mGroups.iterator();
    }

    public boolean remove(Object object) {
        return mGroups.remove(object);
    }

    public boolean removeAll(Collection<?> collection) {
        return mGroups.removeAll(collection);
    }

    public boolean retainAll(Collection<?> collection) {
        return mGroups.retainAll(collection);
    }

    public int size() {
        return mGroups.size();
    }

    public Object[] toArray() {
        return mGroups.toArray();
    }

    public <T> T[] toArray(T[] array) {
        return mGroups.toArray(array);
    }
}
