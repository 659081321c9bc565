/*
 * Unchecked exception thrown after a binder call to the browser service fails, so SDK methods can
 * raise it without declaring it.
 */
package com.norsavex.core.sdk;

/**
 * RuntimeException generated when the Browser process terminated unexpectedly.
 *
 */
public class BrowserProcessGoneException extends RuntimeException {
    public BrowserProcessGoneException() {
    }

    public BrowserProcessGoneException(String message) {
        super(message);
    }

    public BrowserProcessGoneException(String message, Throwable cause) {
        super(message, cause);
    }

    public BrowserProcessGoneException(Throwable cause) {
        super(cause);
    }
}
