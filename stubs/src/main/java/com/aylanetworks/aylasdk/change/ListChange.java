// Stand-in for the Ayla SDK's ListChange (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.change;

import java.util.List;
import java.util.Set;

/** Items added to and identifiers removed from a list (e.g. the device list). */
public class ListChange extends Change {

    private final List addedItems;
    private final Set<String> removedIdentifiers;

    public ListChange(List addedItems, Set<String> removedIdentifiers) {
        this.addedItems = addedItems;
        this.removedIdentifiers = removedIdentifiers;
    }

    public List getAddedItems() {
        return addedItems;
    }

    public Set<String> getRemovedIdentifiers() {
        return removedIdentifiers;
    }

    @Override
    public String toString() {
        return "ListChange added=" + addedItems + " removed=" + removedIdentifiers;
    }
}
