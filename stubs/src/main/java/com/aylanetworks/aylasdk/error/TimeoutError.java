// Stand-in for the Ayla SDK's TimeoutError (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.error;

/** No answer within the request's timeout. */
public class TimeoutError extends AylaError {
    public TimeoutError(String detailMessage) {
        super(ErrorType.Timeout, detailMessage, null);
    }
}
