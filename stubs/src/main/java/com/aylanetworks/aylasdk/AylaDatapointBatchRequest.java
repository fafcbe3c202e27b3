// Stand-in for the Ayla SDK's AylaDatapointBatchRequest (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

/** One value for one property, sent together with others by createDatapointBatch. */
public class AylaDatapointBatchRequest<T> {

    private final T datapointValue;
    private final AylaProperty<T> property;

    public AylaDatapointBatchRequest(T datapointValue, AylaProperty<T> property) {
        this.datapointValue = datapointValue;
        this.property = property;
    }

    public T getDatapointValue() {
        return datapointValue;
    }

    public AylaProperty<T> getProperty() {
        return property;
    }
}
