/*
 * Reports whether t, or any throwable in its cause chain, is an instance of one of the given
 * classes, subclasses included. An IOException whose cause is a SocketTimeoutException matches
 * SocketTimeoutException.class. With no classes given, the result is false.
 */
package com.eltetro.ringtones.util;

public final class ThrowableUtil {

    public static boolean isCausedBy(Throwable t, Class<?>... causes) {
        Class<?> tClass = t.getClass();
        for (Class<?> cause: causes) {
            if (cause.isAssignableFrom(tClass)) {
                return true;
            }
        }
        Throwable t0 = t;
        // The walk ends when getCause returns null or returns the same object, so a throwable that
        // is its own cause ends the loop.
        while ((t = t.getCause()) != null && t0 != t) {
            t0 = t;
            tClass = t.getClass();
            for (Class<?> cause: causes) {
                if (cause.isAssignableFrom(tClass)) {
                    return true;
                }
            }
        }

        return false;
    }
}
