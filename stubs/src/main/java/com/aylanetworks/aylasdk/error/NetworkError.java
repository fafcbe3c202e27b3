// Stand-in for the Ayla SDK's NetworkError (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.error;

/** The cloud could not be reached. */
public class NetworkError extends AylaError {
    public NetworkError(String detailMessage, Throwable cause) {
        super(ErrorType.NetworkError, detailMessage, cause);
    }
}
