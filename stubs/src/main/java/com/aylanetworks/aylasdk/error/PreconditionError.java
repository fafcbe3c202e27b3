// Stand-in for the Ayla SDK's PreconditionError (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.error;

/** A call was made in a state that does not allow it (no session, missing argument, ...). */
public class PreconditionError extends AylaError {
    public PreconditionError(String detailMessage) {
        super(ErrorType.Precondition, detailMessage, null);
    }
}
