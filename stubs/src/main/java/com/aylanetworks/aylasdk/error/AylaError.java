// Stand-in for the Ayla SDK's AylaError (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.error;

/** Base of every error that the SDK reports; checked, as callers declare and catch it. */
public class AylaError extends Exception {

    public enum ErrorType {
        AylaError, JsonError, ServerError, AuthError, NetworkError, Timeout, Precondition, InvalidArgument
    }

    private final ErrorType errorType;

    public AylaError(ErrorType errorType, String detailMessage, Throwable cause) {
        super(detailMessage, cause);
        this.errorType = errorType;
    }

    public AylaError(ErrorType errorType, String detailMessage) {
        this(errorType, detailMessage, null);
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getDetailMessage() {
        return getMessage();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + errorType + "): " + getMessage();
    }
}
