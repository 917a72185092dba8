package com.eltetro.ringtones.exceptions;

/**
 * Two constructors; only the message reaches Exception, so callers see just the text.
 */
public class AppException extends Exception {
    public AppException(String message, Exception e) {
        super(message);
    }

    public AppException(String message) {
        super(message);
    }
}
