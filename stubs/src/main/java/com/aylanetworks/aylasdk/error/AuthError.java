// Stand-in for the Ayla SDK's AuthError (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.error;

/** Sign-in failed or the token was refused (HTTP 401). */
public class AuthError extends AylaError {
    public AuthError(String detailMessage, Throwable cause) {
        super(ErrorType.AuthError, detailMessage, cause);
    }
}
