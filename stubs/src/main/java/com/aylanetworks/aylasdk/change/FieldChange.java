// Stand-in for the Ayla SDK's FieldChange (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.change;

import java.util.HashSet;
import java.util.Set;

/** One or more fields of a device changed (e.g. "connectionStatus", "productName"). */
public class FieldChange extends Change {

    private final Set<String> changedFieldNames;

    public FieldChange(String changedFieldName) {
        changedFieldNames = new HashSet<>();
        changedFieldNames.add(changedFieldName);
    }

    public FieldChange(Set<String> changedFieldNames) {
        this.changedFieldNames = changedFieldNames;
    }

    public Set<String> getChangedFieldNames() {
        return changedFieldNames;
    }

    @Override
    public String toString() {
        return "FieldChange" + changedFieldNames;
    }
}
