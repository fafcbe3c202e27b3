// Stand-in for the Ayla SDK's PropertyChange (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.change;

import java.util.Set;

/** A property of a device changed; names the property, the changed fields and the new value. */
public class PropertyChange<T> extends Change {

    private final String propertyName;
    private final Set<String> changedFieldNames;
    private final T value;

    public PropertyChange(String propertyName, Set<String> changedFieldNames, T value) {
        this.propertyName = propertyName;
        this.changedFieldNames = changedFieldNames;
        this.value = value;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Set<String> getChangedFieldNames() {
        return changedFieldNames;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "PropertyChange " + propertyName + "=" + value + " " + changedFieldNames;
    }
}
