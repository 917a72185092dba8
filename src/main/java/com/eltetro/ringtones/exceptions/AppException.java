package com.eltetro.ringtones.exceptions;

/**
 * Two constructors; the first keeps the caught exception as the cause.
 */
public class AppException extends Exception {
    public AppException(String message, Exception e) {
        super(message, e);
    }

    public AppException(String message) {
        super(message);
    }
}
