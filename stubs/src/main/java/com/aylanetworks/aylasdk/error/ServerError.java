// Stand-in for the Ayla SDK's ServerError (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk.error;

/** An HTTP error answer of the cloud; the message is the raw response body. */
public class ServerError extends AylaError {

    private final int serverResponseCode;
    private final byte[] responseData;

    public ServerError(int serverResponseCode, byte[] responseData, String detailMessage, Throwable cause) {
        super(ErrorType.ServerError, detailMessage, cause);
        this.serverResponseCode = serverResponseCode;
        this.responseData = responseData;
    }

    public int getServerResponseCode() {
        return serverResponseCode;
    }

    public byte[] getServerResponseData() {
        return responseData;
    }
}
