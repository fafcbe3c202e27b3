// Stand-in for the Ayla SDK's Change (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.change;

/** Base of the change notices sent to device and device-manager listeners. */
public abstract class Change {
}
