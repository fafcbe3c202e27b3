// Stand-in for the Ayla SDK's ErrorListener (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.error;

/** Receives the error of a failed SDK call; one method, so callers may use a lambda. */
public interface ErrorListener {
    void onErrorResponse(AylaError error);
}
