// Stand-in for the Sigmob ad SDK's WindAdError: an error code and message given to the error callbacks.
package com.sigmob.windad;

public class WindAdError {
    /** A request without a placement id. */
    public static final int ERROR_PLACEMENT_EMPTY = 600100;

    private final int errorCode;
    private final String message;

    public WindAdError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
