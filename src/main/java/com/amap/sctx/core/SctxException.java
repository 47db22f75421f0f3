package com.amap.sctx.core;

/**
 * Error raised by a request: an error code with its message.
 */
public final class SctxException extends Exception {

    /**
     * Code for a failed http or socket connection.
     */
    public static final int CODE_CONNECTION = 1801;
    /**
     * Code for an answer that cannot be parsed.
     */
    public static final int CODE_PROTOCOL = 1802;
    /**
     * Code for any other failure.
     */
    public static final int CODE_UNKNOWN = 1900;

    private final int errorCode;
    private final String errorMessage;

    /**
     * The code is derived from the message: connection and protocol failures have their own codes.
     */
    public SctxException(String errorMessage) {
        this(codeOf(errorMessage), errorMessage);
    }

    public SctxException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    private static int codeOf(String message) {
        // A null message falls through to CODE_UNKNOWN. Connection is tested first, so a message
        // naming both exceptions gets CODE_CONNECTION.
        if (message != null && message.contains("ConnectionException")) {
            return CODE_CONNECTION;
        }
        if (message != null && message.contains("ProtocolException")) {
            return CODE_PROTOCOL;
        }
        return CODE_UNKNOWN;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Same value as getErrorCode.
     */
    public int getCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Detail for logs: the message with its code.
     */
    public String getDetail() {
        // Example: message "timeout" with code 1900 gives "timeout [1900]".
        return errorMessage + " [" + errorCode + "]";
    }
}
