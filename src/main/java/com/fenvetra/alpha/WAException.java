package com.fenvetra.alpha;

/**
 * Raised by the engine for network and parse failures; the original failure is kept as the cause.
 */
public class WAException extends Exception {
    private static final long serialVersionUID = 1L;

    public WAException(String message) {
        super(message);
    }

    public WAException(Throwable cause) {
        super(cause);
    }
}
